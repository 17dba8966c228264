/*
 * Reads app and SDK identity values. The app's version name comes from its package, the channel
 * from JChannelUtil, the SDK version from a string resource, and the LINE id from manifest
 * meta-data. gameChannel and lineAppId turn a missing value into "", so callers always get a
 * non-null string.
 */
package com.book.bo.weird.talk.ground.utils

import android.content.Context
import android.content.pm.PackageManager
import com.blankj.utilcode.util.AppUtils
import com.book.bo.weird.talk.R
import com.book.bo.weird.talk.additional.aid.JChannelUtil
import com.book.bo.weird.talk.bo.Bo

/**
 * lineAppId uses get and toString, so a meta-data value the manifest stores as a number still
 * comes back as its digits.
 */
object AppInfo {
    /** The game app's version name. */
    @JvmStatic
    fun getAppVersionName(context: Context): String? = AppUtils.getAppVersionName(context.packageName)

    /** The distribution channel, "" when unset. */
    @JvmStatic
    fun gameChannel(): String = JChannelUtil.getChannel(Bo.getContext()) ?: ""

    /** The SDK's version number (the one the update check compares). */
    @JvmStatic
    fun gameVersion(): String = Bo.getContext().getString(R.string.bo_july_sdk_update_num)

    /** The LINE channel id: the app's meta-data "bo_line_app_id". */
    @Suppress("DEPRECATION")
    @JvmStatic
    fun lineAppId(context: Context): String = context.packageManager
        .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        .metaData?.get("bo_line_app_id")?.toString() ?: ""
}

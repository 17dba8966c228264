/*
 * Reads the manifest meta-data entry "channel" for this package and returns it as text, whatever
 * its stored type; a missing bundle or key gives null.
 */
package com.book.bo.weird.talk.additional.aid

import android.content.Context
import android.content.pm.PackageManager

/**
 * The distribution channel ("inv" of the login requests): the app's meta-data "channel", or null.
 */
object JChannelUtil {
    @JvmStatic
    fun getChannel(context: Context): String? = context.packageManager
        .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        .metaData?.get("channel")?.toString()
}

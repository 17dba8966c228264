/*
 * Reads the id from PreferenceAid, or makes and stores a new one when it is absent.
 */
package com.book.bo.weird.talk.ground.utils

import android.content.Context
import java.util.UUID

/**
 * A random id made on first use and kept for as long as the app stays installed.
 */
object DeviceAid {
    private const val KEY_UUID = "bo_device_uuid"

    @JvmStatic
    @Synchronized
    fun getUUID(context: Context): String {
        // Initialising with the given context first means getInstance does not fall back to
        // Bo.getContext.
        PreferenceAid.init(context)
        val aid = PreferenceAid.getInstance()
        // PreferenceAid gives "" for an unset key, which takeUnless treats as missing.
        // @Synchronized keeps two first calls from storing two different ids.
        return aid.getCustomAppProfile(KEY_UUID).takeUnless { it.isNullOrEmpty() }
            ?: UUID.randomUUID().toString().also { aid.addCustomAppProfile(KEY_UUID, it) }
    }
}

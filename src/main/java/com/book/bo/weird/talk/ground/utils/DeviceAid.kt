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
        val sp = context.getSharedPreferences("bo_device", Context.MODE_PRIVATE)
        var uuid = sp.getString(KEY_UUID, null)
        if (uuid.isNullOrEmpty()) {
            uuid = UUID.randomUUID().toString()
            sp.edit().putString(KEY_UUID, uuid).apply()
        }
        return uuid
    }
}

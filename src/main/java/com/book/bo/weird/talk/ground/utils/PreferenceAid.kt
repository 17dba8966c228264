/*
 * Wraps one SharedPreferences file as a lazily made singleton. init creates it from the
 * application context. getInstance calls init itself when needed, using Bo's context, so callers
 * may skip init.
 */
package com.book.bo.weird.talk.ground.utils

import android.content.Context
import com.book.bo.weird.talk.bo.Bo

/**
 * The SDK's own key-value store. Writes are committed at once, so a value saved just before the
 * process dies (a crash report) is kept.
 */
class PreferenceAid private constructor(context: Context) {
    private val mSp = context.getSharedPreferences("bo_preference", Context.MODE_PRIVATE)

    /** The stored value, or "" when the key is unset. */
    fun getCustomAppProfile(key: String): String? = mSp.getString(key, "")

    fun addCustomAppProfile(key: String, value: String?) {
        // commit writes to disk before returning, so it blocks the calling thread. A null value
        // removes the key, after which reads give "".
        mSp.edit().putString(key, value).commit()
    }

    companion object {
        private var mInstance: PreferenceAid? = null

        @JvmStatic
        @Synchronized
        fun init(context: Context) {
            // Using the application context keeps the singleton from holding on to an activity.
            if (mInstance == null) mInstance = PreferenceAid(context.applicationContext)
        }

        @JvmStatic
        fun getInstance(): PreferenceAid {
            if (mInstance == null) init(Bo.getContext())
            return mInstance!!
        }
    }
}

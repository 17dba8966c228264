/*
 * Stores each value in the "bo_tiktok_cache" preferences next to a "<key>_deadline" timestamp in
 * milliseconds. A read after that time deletes the value and returns "". The single instance is
 * created on the first getInstance call.
 */
package com.book.bo.weird.talk.additional.third_auth.tiktok.uitl

import com.blankj.utilcode.util.SPUtils

/** Strings kept for the TikTok login, each for a time in seconds; one past its time reads as "". */
class TiktokACache private constructor() {

    companion object {
        private var mInstance: TiktokACache? = null

        fun getInstance(): TiktokACache = mInstance ?: TiktokACache().also { mInstance = it }
    }

    private val mSp = SPUtils.getInstance("bo_tiktok_cache")

    fun put(key: String, value: String, saveTime: Int) {
        mSp.put(key, value)
        // A saveTime of 3600 stores now plus 3,600,000 ms. The Long literal makes the multiply
        // happen in Long, so large times do not overflow Int.
        mSp.put("${key}_deadline", System.currentTimeMillis() + saveTime * 1000L)
    }

    fun getAsString(key: String): String {
        // A key that was never put has deadline 0, so it always reads as expired and returns "".
        if (System.currentTimeMillis() > mSp.getLong("${key}_deadline", 0L)) {
            mSp.remove(key)
            return ""
        }
        return mSp.getString(key, "")
    }
}

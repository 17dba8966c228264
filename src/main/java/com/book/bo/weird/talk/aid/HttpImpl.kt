/*
 * A singleton that reports whether the game channel is "google", ignoring case, so "Google" also
 * counts.
 */
package com.book.bo.weird.talk.aid

import com.book.bo.weird.talk.ground.utils.AppInfo

class HttpImpl private constructor() {

    /** The Google (Play) channel is the game's channel "google". */
    fun isGoogleChannel(): Boolean = AppInfo.gameChannel().equals("google", true)

    companion object {
        private val mInstance = HttpImpl()

        @JvmStatic
        fun getInstance() = mInstance
    }
}

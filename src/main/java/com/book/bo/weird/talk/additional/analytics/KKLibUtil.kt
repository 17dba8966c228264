/*
 * Logs the SDK start and each tracked event under the tag "KKLibUtil". Events come from
 * AnalyticsEventUtil, and a null token or value prints as "null" in the line.
 */
package com.book.bo.weird.talk.additional.analytics

import android.util.Log

/**
 * Stand-in for the ad/attribution service: it forwards to no SDK, so its start and every event
 * with its token go to the log.
 */
class KKLibUtil private constructor() {

    fun onInit() {
        Log.i(TAG, "onInit")
    }

    fun trackEvent(event: String, token: String?, userId: String, value: String?) {
        Log.i(TAG, "event $event token $token userId $userId value $value")
    }

    companion object {
        private const val TAG = "KKLibUtil"
        private val mInstance = KKLibUtil()

        @JvmStatic
        fun getInstance() = mInstance
    }
}

// Stand-in for Twitter Kit's TwitterCore and its session manager: the signed-in session.
package com.twitter.sdk.android.core

class SessionManager<T> internal constructor() {
    @Volatile
    var activeSession: T? = null

    fun clearActiveSession() {
        activeSession = null
    }
}

class TwitterCore private constructor() {
    val sessionManager = SessionManager<TwitterSession>()

    companion object {
        private var mInstance: TwitterCore? = null

        @JvmStatic
        fun getInstance(): TwitterCore = mInstance ?: TwitterCore().also { mInstance = it }
    }
}

// Stand-in for Twitter Kit's TwitterAuthClient. authorize starts an Intent for ACTION_LOGIN (extra "consumer_key")
// for a result; the Intent that returns with RESULT_OK carries the account as extras "user_id" (Long) and
// "user_name" (String).
package com.twitter.sdk.android.core.identity

import android.app.Activity
import android.content.Intent
import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.Twitter
import com.twitter.sdk.android.core.TwitterCore
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.TwitterSession

class TwitterAuthClient {
    private val mAuthConfig = Twitter.config().authConfig
    private var mCallback: Callback<TwitterSession>? = null

    fun authorize(activity: Activity, callback: Callback<TwitterSession>) {
        // A second call replaces the pending callback here, while Twitter Kit leaves an
        // authorization already in progress alone and only logs an error.
        mCallback = callback
        Twitter.log("authorize")
        activity.startActivityForResult(
            Intent(ACTION_LOGIN).putExtra("consumer_key", mAuthConfig?.consumerKey), REQUEST_CODE
        )
    }

    /** Drops the pending authorization: its callback is not called. */
    fun cancelAuthorize() {
        mCallback = null
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != REQUEST_CODE) return
        val callback = mCallback ?: return
        mCallback = null
        Twitter.log("authorize result $resultCode")
        if (resultCode == Activity.RESULT_OK && data?.hasExtra("user_id") == true) {
            val session = TwitterSession(data.getLongExtra("user_id", 0), data.getStringExtra("user_name") ?: "")
            TwitterCore.getInstance().sessionManager.activeSession = session
            callback.success(Result(session))
        } else {
            callback.failure(TwitterException(
                if (resultCode == Activity.RESULT_CANCELED) "Authorization canceled" else "Authorization failed"
            ))
        }
    }

    private companion object {
        const val ACTION_LOGIN = "com.twitter.sdk.android.core.identity.LOGIN"
        const val REQUEST_CODE = 140
    }
}

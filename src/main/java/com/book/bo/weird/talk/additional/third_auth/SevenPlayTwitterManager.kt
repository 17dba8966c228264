/*
 * Connects Twitter login to the app's AuthData. twitterInit sets up the SDK with the key and
 * secret from string resources. logIn stores the caller's AuthTwitterCallback and opens
 * SevenPlayTwitterActivity. authTwitter authorizes on a given activity, and onActivityResult must
 * receive that activity's results so the client can finish. On success the stored callback gets
 * AuthData once and is cleared. In both outcomes the page callback is told to close.
 */
package com.book.bo.weird.talk.additional.third_auth

import android.app.Activity
import android.content.Intent
import android.util.Log
import com.book.bo.weird.talk.R
import com.book.bo.weird.talk.bo.Bo
import com.book.bo.weird.talk.ground.utils.otherlogin.AuthData
import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.DefaultLogger
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.Twitter
import com.twitter.sdk.android.core.TwitterAuthConfig
import com.twitter.sdk.android.core.TwitterConfig
import com.twitter.sdk.android.core.TwitterCore
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.TwitterSession
import com.twitter.sdk.android.core.identity.TwitterAuthClient

class SevenPlayTwitterManager {
    companion object {
        private const val TAG = "TwitterManager"
        /**
         * Created on the first getInstance call and shared afterwards.
         */
        private var mManager: SevenPlayTwitterManager?=null
        fun getInstance(): SevenPlayTwitterManager {
            return mManager?: SevenPlayTwitterManager().also { mManager=it }
        }
    }

    private fun twitterKey(): String =Bo.getContext().getString(R.string.bo_twitter_consumer_key)
    private fun twitterSecret():String=Bo.getContext().getString(R.string.bo_twitter_consumer_secret)
    /**
     * Built on first use. One client is shared by authorize, cancelAuthorize and onActivityResult.
     */
    private val mTwitterAuthClient : TwitterAuthClient by lazy { TwitterAuthClient() }

    interface AuthTwitterPageCallback{
        fun close(msg:String?)
    }

    fun authTwitter(activity: Activity,mAuthTwitterPageCallback:AuthTwitterPageCallback?){
        mTwitterAuthClient.authorize(activity, object : Callback<TwitterSession>() {
            override fun failure(e: TwitterException?) {
                // On failure the page callback gets the message, or "" when there is none. A
                // non-null msg therefore means failure and null means success.
                mTwitterAuthClient.cancelAuthorize()
                Log.d(TAG, "failure: ${e?.message}")
                mAuthTwitterPageCallback?.close(e?.message?:"")
            }

            override fun success(result: Result<TwitterSession?>?) {
                val userName = result?.data?.userName ?:""
                // userId is nullable and goes through Any?.toString(), so a missing id becomes the
                // text "null". A missing name becomes empty.
                val userId = result?.data?.userId.toString()
                Log.i("userName", userName)
                Log.i("userId", userId)

                mAuthTwitterCallback?.success(AuthData("twitter", userId, displayName = userName))
                // Cleared so the result reaches each logIn caller only once.
                mAuthTwitterCallback=null
                mAuthTwitterPageCallback?.close(null)
            }
        })
    }

    interface AuthTwitterCallback{
        fun success(mAuthData:AuthData)
    }

    /**
     * Set by logIn, read and cleared on success. Failure leaves it set.
     */
    private var mAuthTwitterCallback : AuthTwitterCallback?=null

    fun logIn(activity: Activity,mAuthTwitterCallback : AuthTwitterCallback?) {
        this.mAuthTwitterCallback=mAuthTwitterCallback
        SevenPlayTwitterActivity.entry(activity)
    }

    fun logOut(){
        mTwitterAuthClient.cancelAuthorize()
        TwitterCore.getInstance().sessionManager.clearActiveSession()
    }

    /**
     * Forwards results from the activity that called authorize, which lets the client complete the
     * callback.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        mTwitterAuthClient.onActivityResult(requestCode, resultCode, data)
    }

    fun twitterInit(){
        val consumerKey = twitterKey()
        val consumerSecret = twitterSecret()
        // The SDK runs with a debug-level logger and debug mode on.
        val config = TwitterConfig.Builder(Bo.getContext())
            .logger(DefaultLogger(Log.DEBUG))
            .twitterAuthConfig(TwitterAuthConfig(consumerKey, consumerSecret))
            .debug(true)
            .build()
        Twitter.initialize(config)
    }
}

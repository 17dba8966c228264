/*
 * Runs a Facebook login for a caller and returns the outcome as an activity result. onCreate first
 * registers a callback on the shared FaceBookSdkManager and then, on a fresh start only, begins
 * the login. The SDK's reply arrives in onActivityResult and goes to the manager's
 * callbackManager, which calls the registered callback. Success returns AuthData under
 * "accessToken", tagged with the "event" extra; cancel and error show a toast and finish without a
 * result.
 */
package com.book.bo.weird.talk.additional.third_auth

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.book.bo.weird.talk.R
import com.book.bo.weird.talk.bo.Bo
import com.book.bo.weird.talk.ground.ui_ground.activity.StartsActivity
import com.book.bo.weird.talk.ground.utils.ToastView
import com.book.bo.weird.talk.ground.utils.otherlogin.AuthData
import com.facebook.login.LoginManager

import kotlin.ReplaceWith

class FaceBookLogInDelegateActivity : StartsActivity() {

    /**
     * Stops a second login call within the same instance; the savedInstanceState check covers
     * recreated instances.
     */
    private var hasLoggedIn = false
    /**
     * Copied into AuthData.mEvent so the caller can tell which request produced the data; userAuth
     * sets it to user_auth.
     */
    private var event: String = ""

    companion object {
        /**
         * FaceBookSdkManager.onResult reads the result extra under this same key.
         */
        const val paramResKey = "accessToken"
        const val user_auth = "user_auth"
        fun userAuth(context: Context): Intent {
            return Intent(
                context,
                FaceBookLogInDelegateActivity::class.java
            ).apply {
                putExtra("event", user_auth)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.bo_chanel_face_book_log_in_delegate)
        event = intent.getStringExtra("event") ?: ""
        // Registering before the login starts ensures the callback is in place when the SDK result
        // is delivered.
        registerFacebookLogIn()
        // savedInstanceState is non-null after recreation, for example after rotation, and the
        // earlier login is still in progress, so it is not started again.
        if (savedInstanceState == null && !hasLoggedIn) {
            hasLoggedIn = true
            onFacebookLogIn()
        }
    }

    private fun onFacebookLogIn() {
        FaceBookSdkManager.getInstance().login(this@FaceBookLogInDelegateActivity)
    }

    /**
     * The manager reads this extra back with getSerializableExtra and checks that it is an
     * AuthData.
     */
    private fun onSuccessData(authData: AuthData) {
        val data = Intent()
        data.putExtra(
            paramResKey,
            authData
        )
        setResult(RESULT_OK, data)
        finish()
    }

    private fun registerFacebookLogIn() {
        FaceBookSdkManager.getInstance().registerCallback(object :
            JsFacebookLoginCallBack {

            override fun onCancel() {
                ToastView.toastInfo(
                    Bo.getContext(),
                    Bo.languageContext().getString(R.string.bo_login_auth_cancle)
                )
                // Finishing without setResult yields RESULT_CANCELED; the manager maps that to an
                // empty Intent, so its result lambda is not called.
                finish()
            }

            override fun onError(message: String?) {
                ToastView.toastInfo(
                    Bo.getContext(),
                    Bo.languageContext()
                        .getString(R.string.bo_login_auth_failure) + ":" + (message ?: "")
                )
                // The error text is appended after a colon; a null message adds nothing after it.
                finish()
            }

            override fun onSuccess(authData: AuthData) {
                authData.mEvent = event
                onSuccessData(authData)
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // The callback holds this page; the shared callbackManager would keep it until the next login.
        LoginManager.getInstance().unregisterCallback(FaceBookSdkManager.getInstance().callbackManager)
    }

    /**
     * Without passing results to callbackManager, the FacebookCallback set up in
     * registerFacebookLogIn would never fire.
     */
    @Deprecated("Deprecated in Java", ReplaceWith("super.onActivityResult(requestCode, resultCode, data)"))
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        FaceBookSdkManager.getInstance().callbackManager.onActivityResult(requestCode, resultCode, data)
    }
}

/*
 * Wraps the Facebook LoginManager in a lazily created singleton that a host activity uses to
 * obtain AuthData. resultRegister registers a launcher on the host under the key
 * "FaceBookSdkManager" and launches FaceBookLogInDelegateActivity through ResultRegister. That
 * activity calls registerCallback and login, and sends SDK results into the shared
 * callbackManager. When it finishes, parseResult hands its intent to onResult, which unregisters
 * the launcher and passes any AuthData to the caller's lambda.
 */
package com.book.bo.weird.talk.additional.third_auth

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity

import com.book.bo.weird.talk.bo.Bo
import com.book.bo.weird.talk.ground.utils.otherlogin.AuthData
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult

class FaceBookSdkManager private constructor() {

    companion object {
        private const val TAG = "FaceBookSdkManager"
        private var mInstance: FaceBookSdkManager? = null
        /**
         * Creates the instance on the first call and returns that same one afterwards.
         */
        fun getInstance(): FaceBookSdkManager {
            return mInstance ?: FaceBookSdkManager().also {
                mInstance = it
            }
        }
    }

    /**
     * One manager for the singleton's lifetime; the delegate activity feeds it results and
     * unregisters it on destroy.
     */
    val callbackManager: CallbackManager = CallbackManager.Factory.create()

    /**
     * Runs on the first getInstance call, using the application context from Bo.
     */
    init {
        FacebookSdk.sdkInitialize(Bo.getContext())
    }

    /**
     * Kept so a repeated resultRegister call reuses the launcher; unRegister clears it after each
     * result.
     */
    private var mFacebookLoginLauncher: ActivityResultLauncher<String>? = null

    /**
     * Unregisters first, so the next resultRegister registers a new launcher with its own lambda.
     * A non-OK result arrives as an empty Intent with no AuthData, so the type check fails and
     * result is never called.
     */
    private fun onResult(
        mIntent: Intent?,
        result: (AuthData) -> Unit
    ) {
        unRegister()
        if (null == mIntent) return
        val authData =
            mIntent.getSerializableExtra(FaceBookLogInDelegateActivity.paramResKey)
        if (authData is AuthData) {
            result(authData)
        }
    }

    private fun unRegister() {
        mFacebookLoginLauncher?.unregister()
        mFacebookLoginLauncher = null
    }

    /**
     * Requests public_profile and email; the SDK returns its result to the activity's
     * onActivityResult.
     */
    fun login(context: Activity) {
        LoginManager.getInstance().logInWithReadPermissions(
            context,
            listOf(
                "public_profile", "email"
            )
        )
    }

    fun logout() {
        LoginManager.getInstance().logOut()
    }

    fun registerCallback(callBack: JsFacebookLoginCallBack) {
        LoginManager.getInstance().registerCallback(
            callbackManager,
            object : FacebookCallback<LoginResult> {
                override fun onCancel() {
                    callBack.onCancel()
                }

                override fun onError(error: FacebookException) {
                    callBack.onError(error.message)
                }

                // The third AuthData argument is the access token string; the second is the
                // Facebook user id.
                override fun onSuccess(result: LoginResult) {
                    callBack.onSuccess(
                        AuthData(
                            "facebook",
                            result.accessToken.userId,
                            result.accessToken.token
                        )
                    )
                }
            }
        )
    }

    /**
     * mContext must be an AppCompatActivity, or the cast throws ClassCastException. While a
     * launcher is still registered, the lambda captured at registration stays in use and this
     * call's result is not used.
     */
    fun resultRegister(
        mContext: Context,
        result: (AuthData) -> Unit
    ) {
        val mActivity = mContext as AppCompatActivity
        if (mFacebookLoginLauncher == null) {
            mFacebookLoginLauncher =
                mActivity.activityResultRegistry.register(
                    "FaceBookSdkManager",
                    ResultRegister(),
                    ActivityResultCallback { intent ->
                        onResult(intent, result)
                    })
        }
        // The input user_auth selects the delegate activity in createIntent.
        mFacebookLoginLauncher?.launch(FaceBookLogInDelegateActivity.user_auth)
    }

    private inner class ResultRegister : ActivityResultContract<String, Intent?>() {

        override fun createIntent(
            context: Context,
            input: String
        ): Intent {
            // Any other input gives a bare Intent that names no target.
            return if (input == FaceBookLogInDelegateActivity.user_auth) {
                FaceBookLogInDelegateActivity.userAuth(context)
            } else {
                Intent()
            }
        }

        override fun parseResult(
            resultCode: Int,
            intent: Intent?
        ): Intent? {
            // Non-OK results become an empty Intent rather than null; onResult then passes its
            // null check but finds no AuthData.
            return if (resultCode == Activity.RESULT_OK) {
                intent
            } else {
                Intent()
            }
        }
    }

}

/*
 * Runs Google sign-in through the Activity Result API and hands the caller an AuthData. auth
 * registers a launcher on the host activity under "GoogleSdkManager" and launches it.
 * SignInResult.createIntent builds the sign-in intent from a GoogleSignInClient created on first
 * use. When the result comes back, onGoogleIntent unregisters the launcher and onParseGoogleIntent
 * extracts the account; an ApiException becomes a toast. logOut signs out and drops the client, so
 * the next sign-in builds a new one.
 */
package com.book.bo.weird.talk.additional.third_auth

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity

import com.book.bo.weird.talk.R
import com.book.bo.weird.talk.bo.Bo
import com.book.bo.weird.talk.ground.utils.ToastView
import com.book.bo.weird.talk.ground.utils.otherlogin.AuthData
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes

class GoogleSdkManager private constructor(){

    companion object {
        private const val TAG = "GoogleSdkManager"
        private var mInstance: GoogleSdkManager? = null
        fun getInstance(): GoogleSdkManager {
            return mInstance ?: GoogleSdkManager().also {
                mInstance = it
            }
        }
    }

    /**
     * Created on demand by createGoogleSignInIntent or logOut, and set back to null by logOut.
     */
    private var mGoogleSignInClient: GoogleSignInClient? = null
    private var mGoogleSignInLauncher: ActivityResultLauncher<String>? = null

    /**
     * Asks only for the account id and email on top of DEFAULT_SIGN_IN; no ID token is requested,
     * so AuthData is built with a null token.
     */
    private fun createGoogleSign(mContext: Context): GoogleSignInClient {
        val mGoogleSignInOptions = GoogleSignInOptions.Builder(
            GoogleSignInOptions.DEFAULT_SIGN_IN
        ).requestId()
            .requestEmail()
            .build()
        return GoogleSignIn.getClient(
            mContext, mGoogleSignInOptions
        )
    }

    private fun createGoogleSignInIntent(mContext: Context): Intent? {
        if (null == mGoogleSignInClient) {
            mGoogleSignInClient = createGoogleSign(mContext)
        }
        return mGoogleSignInClient?.signInIntent
    }

    /**
     * Unregistering first means the next auth call registers its own lambda, even if parsing then
     * throws.
     */
    private fun onGoogleIntent(
        mIntent: Intent?,
        result: (AuthData) -> Unit
    ) {
        unRegister()
        try {
            onParseGoogleIntent(mIntent, result)
        } catch (e: Exception) {
            e.printStackTrace()
            // Any other exception type is only printed; the user sees no toast.
            if (e is ApiException) {
                // A network error is shown with the no-network text. Any other code is appended as
                // "failed code=N", for example "…failed code=12501".
                val mMessage = if (e.statusCode == CommonStatusCodes.NETWORK_ERROR) {
                    StringBuilder(
                        Bo.languageContext()
                            .getString(R.string.bo_login_auth_failure)
                    ).apply {
                        append("\n")
                            .append(Bo.languageContext().getString(R.string.bo_str_not_network))
                    }.toString()
                } else {
                    StringBuilder(
                        Bo.languageContext()
                            .getString(R.string.bo_login_auth_failure)
                    ).apply {
                        append("failed code=").append(e.statusCode)
                    }.toString()
                }
                ToastView.toastInfo(Bo.getContext(), mMessage)
            }
        }
    }

    private fun onParseGoogleIntent(
        mIntent: Intent?,
        result: (AuthData) -> Unit
    ) {
        // getResult(ApiException::class.java) rethrows a failed sign-in as ApiException, which
        // onGoogleIntent turns into a toast.
        val account: GoogleSignInAccount = GoogleSignIn.getSignedInAccountFromIntent(mIntent)
            .getResult(ApiException::class.java)
        // The account id and display name fall back to "" when null; the third argument, the
        // token, is always null here.
        val data = AuthData(
            "google",
            account.id ?: "",
            null,
            account.displayName ?: ""
        )
        result(data)
    }

    private fun unRegister() {
        mGoogleSignInLauncher?.unregister()
        mGoogleSignInLauncher = null
    }

    fun auth(
        mContext: Context,
        result: (AuthData) -> Unit
    ) {
        // Throws ClassCastException unless the context is an AppCompatActivity.
        val mActivity = mContext as AppCompatActivity
        // An already registered launcher keeps the lambda captured when it was registered.
        if (null == mGoogleSignInLauncher) {
            mGoogleSignInLauncher =
                mActivity.activityResultRegistry.register(
                    "GoogleSdkManager",
                    SignInResult(),
                    ActivityResultCallback { intent ->
                        onGoogleIntent(intent, result)
                    })
        }
        // This input matches the check in SignInResult.createIntent, which then builds the Google
        // sign-in intent.
        mGoogleSignInLauncher?.launch("GoogleSdkManager")
    }

    /**
     * A client is built only so that signOut can be called; clearing it afterwards makes the next
     * sign-in create a fresh client.
     */
    fun logOut(mContext: Context) {
        if (null == mGoogleSignInClient) {
            mGoogleSignInClient = createGoogleSign(
                mContext
            )
        }
        mGoogleSignInClient?.signOut()
        mGoogleSignInClient = null
    }

    private inner class SignInResult : ActivityResultContract<String, Intent?>() {
        override fun createIntent(
            context: Context,
            input: String
        ): Intent {
            // A missing client or any other input falls back to a bare Intent.
            return if (input == "GoogleSdkManager") {
                createGoogleSignInIntent(context) ?: Intent()
            } else {
                Intent()
            }
        }

        override fun parseResult(
            resultCode: Int,
            intent: Intent?
        ): Intent? {
            // Non-OK results become an empty Intent, which GoogleSignIn then reads as a failed
            // sign-in.
            return if (resultCode == Activity.RESULT_OK) {
                intent
            } else {
                Intent()
            }
        }
    }

}

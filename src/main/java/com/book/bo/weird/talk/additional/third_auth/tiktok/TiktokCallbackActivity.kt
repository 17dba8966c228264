/*
 * Handles the redirect that returns from TikTok authorization. It reads the auth response through
 * the AuthApi held by TiktokManager and then does one of two things. If there is an auth code, it
 * exchanges that code through TiktokManager.accessTokens and passes the resulting AuthData to the
 * login callback stored by logIn. Otherwise it shows a localized error toast and closes. Every
 * path that reaches a result finishes the page, and onDestroy clears the manager's AuthApi so that
 * a later logIn can authorize again.
 */
package com.book.bo.weird.talk.additional.third_auth.tiktok

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log

import com.book.bo.weird.talk.R
import com.book.bo.weird.talk.additional.third_auth.tiktok.model.UserInfoTiktok
import com.book.bo.weird.talk.bo.Bo
import com.book.bo.weird.talk.ground.ui_ground.activity.StartsActivity
import com.book.bo.weird.talk.ground.utils.ToastView
import com.book.bo.weird.talk.ground.utils.otherlogin.AuthData

class TiktokCallbackActivity : StartsActivity() {

    companion object {
        fun entry(activity: Activity) {
            activity.startActivity(Intent(activity, TiktokCallbackActivity::class.java))
        }
    }

    /**
     * Records the granted permissions before exchanging the code, so the manager's scope state
     * matches what the user accepted. Both the success callback and the failure callback finish
     * the page.
     */
    private fun onNotify(authCode: String, grantedPermissions: String) {
        Log.d("onNotify", "authCode = $authCode")
        // Any scope missing from the comma-separated permission list is switched off in the
        // manager's scope map.
        TiktokManager.getInstance().updateGrantedScope(grantedPermissions)
        TiktokManager.getInstance().accessTokens(authCode,
            object : TiktokManager.TiktokAccessTokensCallBack {
                override fun onAccessToken(userInfo: UserInfoTiktok) {
                    // Only openId and nickName are forwarded. If resetCallBack has cleared the
                    // callback, the result is dropped but the activity still finishes.
                    TiktokManager.getInstance().getCallBack()?.onAccessToken(AuthData("TikTok" ,userInfo.openId , null , userInfo.nickName))
                    finish()
                }

                override fun onAccessTokenFailed(mMsg: String) {
                    // mMsg is the localized message the manager picked for the failing step, not
                    // the raw network error.
                    ToastView.toastInfo(this@TiktokCallbackActivity, mMsg)
                    finish()
                }

            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.bo_chanel_tiktok_call_back_activity)
        // The response is parsed only while the manager still holds an AuthApi. After clear() runs
        // in onDestroy, getAuthApi returns null, nothing is read and the page closes.
        val authResponse =
            TiktokManager.getInstance().getAuthApi()?.getAuthResponseFromIntent(intent, TiktokManager.getInstance().redirectUri())
        if (authResponse != null) {
            val authCode = authResponse.authCode
            val grantedPermissions = authResponse.grantedPermissions
            // A non-empty code wins, even if error fields are also filled in.
            if (authCode.isNotEmpty()) {
                onNotify(authCode, grantedPermissions)
            } else if (

                authResponse.errorCode != 0 || authResponse.authError != null
            ) {
                // The message depends on which fields are set. With errorMsg it is the error code
                // plus errorMsg. Without errorMsg but with authErrorDescription it is authError
                // plus the description. Otherwise it is the error code plus authError.
                val errorMsg = if (authResponse.errorMsg != null)
                {
                    Bo.languageContext().getString(
                        R.string.bo_error_code_with_message,
                        authResponse.errorCode,
                        authResponse.errorMsg
                    )
                } else if (
                    authResponse.authErrorDescription != null
                ) {
                    Bo.languageContext().getString(
                        R.string.bo_error_code_with_error_description,
                        authResponse.authError,
                        authResponse.authErrorDescription
                    )
                } else {
                    Bo.languageContext().getString(
                        R.string.bo_error_code_with_error,
                        authResponse.errorCode,

                        authResponse.authError
                    )
                }
                // Toast first, then finish, so the message is shown as the page closes.
                ToastView.toastInfo(this , errorMsg)
                finish()
            }
        } else {
            // No readable response: nothing will finish this page later.
            finish()
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // Dropping the AuthApi here resets onAuthorize's early-return guard, so the next logIn
        // builds a new AuthApi and starts authorization again.
        TiktokManager.getInstance().clear()
    }
}

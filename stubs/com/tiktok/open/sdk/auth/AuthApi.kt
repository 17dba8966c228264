// Stand-in for the TikTok OpenSDK's AuthApi. authorize starts an Intent for ACTION_AUTHORIZE with the request
// (extras client_key, scope, redirect_uri, code_challenge, code_challenge_method). The Intent that returns (the
// redirect) carries the outcome as extras "code", "scopes" (granted, comma-separated), "error_code" (Int),
// "error_msg", "error", "error_description".
package com.tiktok.open.sdk.auth

import android.app.Activity
import android.content.Intent
import android.util.Base64
import java.security.MessageDigest

class AuthApi(private val mActivity: Activity) {
    enum class AuthMethod { TikTokApp }

    fun authorize(request: AuthRequest, authMethod: AuthMethod): Boolean {
        val challenge = Base64.encodeToString(
            MessageDigest.getInstance("SHA-256").digest(request.codeVerifier.toByteArray()),
            Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP
        )
        mActivity.startActivity(
            Intent(ACTION_AUTHORIZE)
                .putExtra("client_key", request.clientKey)
                .putExtra("scope", request.scope)
                .putExtra("redirect_uri", request.redirectUri)
                .putExtra("code_challenge", challenge)
                .putExtra("code_challenge_method", "S256")
                .putExtra("auth_method", authMethod.name)
        )
        return true
    }

    /** Null without an Intent, or when the Intent's data is not under [redirectUrl]. */
    fun getAuthResponseFromIntent(intent: Intent?, redirectUrl: String): AuthResponse? {
        intent ?: return null
        if (intent.data?.toString()?.startsWith(redirectUrl) == false) return null
        return AuthResponse(
            intent.getStringExtra("code") ?: "",
            intent.getStringExtra("scopes") ?: "",
            intent.getIntExtra("error_code", 0),
            intent.getStringExtra("error_msg"),
            intent.getStringExtra("error"),
            intent.getStringExtra("error_description"),
        )
    }

    private companion object {
        const val ACTION_AUTHORIZE = "com.tiktok.open.sdk.auth.AUTHORIZE"
    }
}

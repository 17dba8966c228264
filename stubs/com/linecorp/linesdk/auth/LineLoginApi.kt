// Stand-in for the LINE SDK's LineLoginApi. The login Intent asks whatever answers ACTION_LOGIN for the account; the
// Intent it returns carries the account as extras "user_id" and "display_name" (Strings).
package com.linecorp.linesdk.auth

import android.content.Context
import android.content.Intent
import com.linecorp.linesdk.LineApiResponseCode
import com.linecorp.linesdk.LineProfile
import com.linecorp.linesdk.api.LineSession

object LineLoginApi {
    private const val ACTION_LOGIN = "com.linecorp.linesdk.auth.LOGIN"

    @JvmStatic
    fun getLoginIntent(@Suppress("UNUSED_PARAMETER") context: Context, channelId: String, params: LineAuthenticationParams): Intent =
        Intent(ACTION_LOGIN)
            .putExtra("channel_id", channelId)
            .putExtra("scopes", params.scopes.map { it.code }.toTypedArray())

    /** SUCCESS when the Intent holds a user id, CANCEL when it holds none, INTERNAL_ERROR without an Intent. */
    @JvmStatic
    fun getLoginResultFromIntent(intent: Intent?): LineLoginResult {
        intent ?: return LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null)
        val userId = intent.getStringExtra("user_id")
            ?: return LineLoginResult(LineApiResponseCode.CANCEL, null)
        val profile = LineProfile(userId, intent.getStringExtra("display_name") ?: "")
        LineSession.mProfile = profile
        return LineLoginResult(LineApiResponseCode.SUCCESS, profile)
    }
}

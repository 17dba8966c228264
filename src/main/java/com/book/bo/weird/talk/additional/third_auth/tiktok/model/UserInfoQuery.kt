/*
 * Wraps TikTok's token, user-info and revoke endpoints in Retrofit calls. Each public method
 * builds a fresh service from meta-data and takes the client key and secret from TiktokManager
 * where the endpoint needs them. It then hands the call to request(), which enqueues it and maps
 * the answer to either a value or an error text. On Android, Retrofit delivers these callbacks on
 * the main thread, so callers can touch views from them.
 */
package com.book.bo.weird.talk.additional.third_auth.tiktok.model

import com.blankj.utilcode.util.MetaDataUtils
import com.book.bo.weird.talk.additional.third_auth.tiktok.TiktokManager
import com.book.bo.weird.talk.additional.third_auth.tiktok.uitl.GetUserInfoService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * TikTok's open API calls. Its base URL is the manifest meta-data "tiktokApiUrl". Each callback
 * gets the answer, or null and an error text.
 */
object UserInfoQuery {

    /** Built per call, so a changed "tiktokApiUrl" takes effect. */
    private val mService: GetUserInfoService
        get() = Retrofit.Builder()
            .baseUrl(MetaDataUtils.getMetaDataInApp("tiktokApiUrl"))
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(GetUserInfoService::class.java)

    /** Runs the call; an answer that fails or that take() turns to null reports an error text. */
    private fun <T, R> Call<T>.request(take: (T) -> R?, callback: (R?, String?) -> Unit) {
        enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                val body = response.body()
                // take runs inside runCatching, so a throw while reading the body counts as no
                // result instead of crashing. A non-2xx status or an empty body skips take
                // entirely.
                val result = if (response.isSuccessful && body != null) runCatching { take(body) }.getOrNull() else null
                // The caller always gets exactly one of the two: a result, or an error text. The
                // error text prefers the error body and otherwise falls back to the status line,
                // e.g. "401 Unauthorized".
                if (result != null) callback(result, null)
                else callback(null, response.errorBody()?.string() ?: "${response.code()} ${response.message()}")
            }

            override fun onFailure(call: Call<T>, t: Throwable) {
                // Network and conversion failures report the throwable's message, or its toString
                // when the message is null.
                callback(null, t.message ?: t.toString())
            }
        })
    }

    fun getAccessToken(
        authCode: String,
        redirectUri: String,
        codeVerifier: String,
        callback: (AccessTokenResponse?, String?) -> Unit
    ) {
        val manager = TiktokManager.getInstance()
        // An answer whose accessToken is empty counts as a failure, so the callback never receives
        // a response without a token.
        mService.getAccessToken(
            authCode, manager.tiktokClientKey(), manager.tiktokClientSecret(),
            "authorization_code", redirectUri, codeVerifier
        ).request({ r -> r.takeIf { it.accessToken.isNotEmpty() } }, callback)
    }

    /** authorization: "<token type> <access token>". */
    fun getUserInfo(authorization: String, callback: (UserInfoTiktok?, String?) -> Unit) {
        // A response with no userInfoData is reported as an error instead of a null user.
        mService.getUserInfo(authorization).request({ it.userInfoData }, callback)
    }

    fun revokeAccess(token: String, callback: (String?, String?) -> Unit) {
        val manager = TiktokManager.getInstance()
        // The raw body string is the result. Only a null body is rejected, so an empty string
        // still counts as success.
        mService.revokeAccess(manager.tiktokClientKey(), manager.tiktokClientSecret(), token)
            .request({ it }, callback)
    }
}

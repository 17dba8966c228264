/*
 * Runs TikTok login as a process-wide singleton. logIn stores the login callback and starts an
 * authorization request through AuthApi, using the enabled scopes, the redirect URI and a
 * persisted PKCE verifier. The callback activity then calls updateGrantedScope and accessTokens.
 * accessTokens exchanges the code using the same redirect URI and verifier, caches the token
 * response as JSON, fetches user info and reports on the main thread. logOut revokes the cached
 * token and blanks the cache. The AuthApi, login callback, scope map and cached token are state
 * shared across these calls.
 */
package com.book.bo.weird.talk.additional.third_auth.tiktok

import android.app.Activity
import android.net.Uri

import androidx.arch.core.executor.ArchTaskExecutor

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.book.bo.weird.talk.R
import com.book.bo.weird.talk.additional.third_auth.tiktok.model.AccessTokenResponse
import com.book.bo.weird.talk.additional.third_auth.tiktok.model.MainViewModelViewState
import com.book.bo.weird.talk.additional.third_auth.tiktok.model.ScopeModel
import com.book.bo.weird.talk.additional.third_auth.tiktok.model.ScopeType
import com.book.bo.weird.talk.additional.third_auth.tiktok.model.UserInfoQuery
import com.book.bo.weird.talk.additional.third_auth.tiktok.model.UserInfoTiktok
import com.book.bo.weird.talk.additional.third_auth.tiktok.uitl.TiktokACache
import com.book.bo.weird.talk.bo.Bo
import com.book.bo.weird.talk.ground.utils.PreferenceAid
import com.book.bo.weird.talk.ground.utils.otherlogin.AuthData
import com.tiktok.open.sdk.auth.AuthApi
import com.tiktok.open.sdk.auth.AuthRequest
import com.tiktok.open.sdk.auth.utils.PKCEUtils

class TiktokManager private constructor() {

    /**
     * Reports the outcome of accessTokens. Exactly one method is posted to the main thread,
     * through onHandleRes or onHandleFailure.
     */
    interface TiktokAccessTokensCallBack {

        fun onAccessToken(userInfo: UserInfoTiktok)

        fun onAccessTokenFailed(mMsg: String)

    }

    /**
     * 回调
     */
    interface TiktokLoginCallBack {
        /**
         * Receives the AuthData that the callback activity builds from the user info.
         */
        fun onAccessToken(authData: AuthData)
    }

    companion object {
        private var mTiktokManager: TiktokManager? = null

        /**
         * Creates the instance on the first call and returns that same instance on every later
         * call.
         */
        fun getInstance(): TiktokManager {
            return mTiktokManager ?: run {
                val mManager = TiktokManager()
                mTiktokManager = mManager
                mManager
            }
        }

        /**
         * key
         */
        private const val accessTokenSaveKey = "accessTokenSaveKey"
    }

    /**
     * 变更样式模型
     */
    private val viewState = MainViewModelViewState(
        false,
        scopeStates = linkedMapOf(
            ScopeType.USER_INFO_BASIC to ScopeModel(
                ScopeType.USER_INFO_BASIC,
                R.string.bo_basic_scope_description,
                isOn = true,
                enableToggle = false
            ),
            ScopeType.VIDEO_UPLOAD to ScopeModel(
                ScopeType.VIDEO_UPLOAD,
                R.string.bo_video_upload_scope_description,
                isOn = false,
                enableToggle = true
            ),
            ScopeType.VIDEO_LIST to ScopeModel(
                ScopeType.VIDEO_LIST,
                R.string.bo_video_list_scope_description,
                isOn = false,
                enableToggle = true
            ),
        )
    )

    /**
     * Non-null from onAuthorize until clear runs.
     */
    fun getAuthApi(): AuthApi? {
        return mAuthApi
    }

    fun getCallBack(): TiktokLoginCallBack? {
        return mCallBack
    }

    /**
     * CodeVerifier
     */
    private fun codeVerifier(): String {
        // The key includes the package name. The verifier is generated once, stored, and reused
        // afterwards, so authorize and the token exchange both send the same value.
        val codeVerifierKey = AppUtils.getAppPackageName() + "_key_code_verifier"
        var verifier = PreferenceAid.getInstance().getCustomAppProfile(codeVerifierKey)
        // An empty stored value means no verifier exists yet, so a new one is generated and saved.
        if (verifier!!.isEmpty()) {
            verifier = PKCEUtils.generateCodeVerifier()
            PreferenceAid.getInstance().addCustomAppProfile(codeVerifierKey, verifier)
        }
        return verifier!!
    }

    /**
     * Scope
     */
    private fun scope(): String {
        // Keeps only entries that are switched on, in the map's insertion order, and joins them
        // with joinToString's default ", " separator. With only the basic scope on, the result is
        // that single value.
        return viewState.scopeStates.filter {
            it.value.isOn
        }.map {
            it.key.value
        }.joinToString()
    }

    /**
     * Authorize the client
     */
    private fun onAuthorize(mContext: Activity) {
        // While an earlier authorization has not been cleared, a repeated logIn starts nothing.
        // The callback has still been replaced by logIn.
        if (mAuthApi != null) {
            return
        }
        mAuthApi = AuthApi(mContext)
        LogUtils.dTag("onAuthorize mScope", scope())
        LogUtils.dTag("onAuthorize redirectUri", Uri.parse(redirectUri()).toString())
        // This redirect URI and verifier must match the ones that accessTokens sends later.
        mAuthApi?.authorize(
                        AuthRequest(
                            tiktokClientKey(),
                            scope(),  // mScope is a comma separated list
                            Uri.parse(redirectUri()).toString(),
                            codeVerifier()
                        ),
                        AuthApi.AuthMethod.TikTokApp
                    )
    }

    /**
     * 获取 To ken
     */
    private fun onGetToken(): AccessTokenResponse? {
        // Returns null when the cached string is empty, including after onSave(null), and also
        // when the JSON cannot be parsed.
        val mAccessTokenSaveStr =
            TiktokACache.getInstance().getAsString(accessTokenSaveKey)
        if (mAccessTokenSaveStr.isEmpty()) {
            return null
        }
        return try {
            GsonUtils.fromJson(
                mAccessTokenSaveStr,
                AccessTokenResponse::class.java
            )
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 处理失败信息
     */
    private fun onHandleFailure(
        errorMsg: String, errorMsgPresent: String,
        mAccessTokensCallBack: TiktokAccessTokensCallBack
    ) {
        LogUtils.dTag("onHandleFailure", errorMsg)
        // Posts the call to the main thread, so the activity can toast and finish there.
        ArchTaskExecutor.getInstance().executeOnMainThread {
            mAccessTokensCallBack.onAccessTokenFailed(errorMsgPresent)
        }
    }

    /**
     * 处理退出结果
     */
    private fun onHandleLogOutResult() {
        // Saving null stores an empty string, which onGetToken reads as no token.
        ArchTaskExecutor.getInstance().executeOnMainThread {
            onSave(null)
        }
    }

    /**
     * 处理结果
     */
    private fun onHandleRes(
        mUserInfoTiktok: UserInfoTiktok, mAccessTokensCallBack: TiktokAccessTokensCallBack
    ) {
        ArchTaskExecutor.getInstance().executeOnMainThread {
            mAccessTokensCallBack.onAccessToken(mUserInfoTiktok)
        }
    }

    /**
     * 保存
     */
    private fun onSave(mTokenResponse: AccessTokenResponse?) {
        // A null response stores "" instead of removing the key.
        TiktokACache.getInstance().put(
            accessTokenSaveKey, if (mTokenResponse == null) "" else GsonUtils.toJson(
                mTokenResponse
            ), 31104000
        )
    }

    /**
     * 提交授权码获取 token
     */
    fun accessTokens(
        authCode: String, mAccessTokensCallBack: TiktokAccessTokensCallBack
    ) {
        // Runs in two steps: exchange the code for a token, then use that token to fetch user
        // info. A failure in either step sends its own localized message.
        UserInfoQuery.getAccessToken(
            authCode, redirectUri(), codeVerifier()
        ) { response, error ->
            if (error != null) {
                val mErrorStr = Bo.languageContext().getString(R.string.bo_access_token_error)
                onHandleFailure(error, mErrorStr, mAccessTokensCallBack)
            } else {
                if (response != null) {
                    // The token is cached before user info is fetched, so it stays cached even if
                    // the user info request fails.
                    onSave(response)
                    // The value is tokenType, a space, then accessToken. For example, tokenType
                    // "Bearer" and accessToken "abc" give "Bearer abc".
                    UserInfoQuery.getUserInfo("${response.tokenType} ${response.accessToken}")
                    { t, error ->
                        if (error != null) {
                            val mErrorStr = Bo.languageContext().getString(R.string.bo_user_info_error)
                            onHandleFailure(error, mErrorStr, mAccessTokensCallBack)
                        } else if (t != null) {
                            onHandleRes(t, mAccessTokensCallBack)
                        }
                    }
                }

            }
        }
    }

    /**
     * 清理
     */
    fun clear() {
        // Clears only the AuthApi. The login callback stays until resetCallBack runs.
        mAuthApi = null
    }

    /**
     * 登陆入口
     */
    fun logIn(activity: Activity, mCallBack: TiktokManager.TiktokLoginCallBack?) {
        // The callback is stored even when onAuthorize returns early.
        this.mCallBack = mCallBack
        onAuthorize(
            activity
        )
    }

    /**
     * 退出登录
     */
    fun logOut() {
        // With no usable cached token, no revoke request is sent.
        val mGetToken = onGetToken() ?: return
        // The cache is blanked whatever the revoke result or error.
        UserInfoQuery.revokeAccess(mGetToken.accessToken)
        { _, _ ->
            onHandleLogOutResult()
        }
    }

    /**
     * authorize, getAuthResponseFromIntent and the token exchange all use this one value.
     */
    fun redirectUri(): String {
        return "game365ego://${AppUtils.getAppPackageName()}/callback/"
    }

    /**
     * 释放信息
     */
    fun resetCallBack() {
        mCallBack = null
    }


    /**
     * Read from a string resource in the app context.
     */
    fun tiktokClientKey(): String {
        return Bo.getContext().getString(R.string.bo_tiktok_client_key)
    }

    fun tiktokClientSecret(): String {
        return Bo.getContext().getString(R.string.bo_tiktok_client_secret)
    }

    /**
     * 发起授权
     */
    private var mAuthApi: AuthApi? = null

    /**
     * Set by logIn, read by the callback activity through getCallBack, and cleared only by
     * resetCallBack.
     */
    private var mCallBack: TiktokLoginCallBack? = null

    fun updateGrantedScope(grantedPermissions: String) {
        // Splits on "," only. Names that ScopeType.fromValue does not recognise become null and
        // are dropped by mapNotNull.
        val updatedScope = grantedPermissions.split(",").mapNotNull {
            ScopeType.fromValue(it)
        }
        // putAll overwrites each existing key and keeps the linked map's order. Any scope that was
        // not granted, including the basic one, is turned off for the next scope() call.
        viewState.scopeStates.putAll(viewState.scopeStates.mapValues {
            if (it.key in updatedScope) {
                it.value.copy(isOn = true)
            } else {
                it.value.copy(isOn = false)
            }
        })
    }


}

// Stand-in for the TikTok OpenSDK's AuthResponse: the outcome of an authorization.
package com.tiktok.open.sdk.auth

class AuthResponse(
    val authCode: String,
    val grantedPermissions: String,
    val errorCode: Int,
    val errorMsg: String?,
    val authError: String?,
    val authErrorDescription: String?,
)

// Stand-in for the TikTok OpenSDK's AuthRequest: what an authorization asks for.
package com.tiktok.open.sdk.auth

data class AuthRequest(
    val clientKey: String,
    val scope: String,
    val redirectUri: String,
    val codeVerifier: String,
)

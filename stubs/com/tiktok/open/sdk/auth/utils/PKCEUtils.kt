// Stand-in for the TikTok OpenSDK's PKCEUtils: PKCE code verifiers (RFC 7636).
package com.tiktok.open.sdk.auth.utils

import java.security.SecureRandom

object PKCEUtils {
    private const val CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-._~"

    @JvmStatic
    fun generateCodeVerifier(): String {
        val random = SecureRandom()
        return String(CharArray(64) { CHARS[random.nextInt(CHARS.length)] })
    }
}

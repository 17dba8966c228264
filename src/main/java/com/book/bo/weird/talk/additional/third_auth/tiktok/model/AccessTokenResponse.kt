package com.book.bo.weird.talk.additional.third_auth.tiktok.model

import com.google.gson.annotations.SerializedName

/** TikTok's /v2/oauth/token/ answer; also kept in TiktokACache as JSON. */
data class AccessTokenResponse(
    @SerializedName("access_token")
    val accessToken: String = "",
    @SerializedName("token_type")
    val tokenType: String = "",
)

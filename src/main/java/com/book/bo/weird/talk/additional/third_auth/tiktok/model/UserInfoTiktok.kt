package com.book.bo.weird.talk.additional.third_auth.tiktok.model

import com.google.gson.annotations.SerializedName

/** The "user" of TikTok's /v2/user/info/. */
data class UserInfoTiktok(
    @SerializedName("open_id")
    val openId: String = "",
    @SerializedName("display_name")
    val nickName: String = "",
)

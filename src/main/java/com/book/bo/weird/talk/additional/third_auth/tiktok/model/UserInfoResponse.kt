/*
 * Gson maps a user-info reply's error and data objects into string-keyed maps.
 */
package com.book.bo.weird.talk.additional.third_auth.tiktok.model

import com.google.gson.annotations.SerializedName

data class UserInfoResponse(
    @SerializedName("error")
    val error:Map<String,String>,
    @SerializedName("data")
    val data:Map<String,UserInfoTiktok>
){
    /**
     * Null when data has no "user" key.
     */
    val userInfoData get() = data["user"]
}

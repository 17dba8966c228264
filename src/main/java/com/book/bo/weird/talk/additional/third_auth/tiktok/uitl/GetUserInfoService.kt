/*
 * Declares Retrofit calls for an OAuth token exchange, a user-info fetch and token revocation,
 * each under /v2/. Every method returns a Call that the caller must execute or enqueue, and the
 * base URL comes from whoever builds the service.
 */
package com.book.bo.weird.talk.additional.third_auth.tiktok.uitl

import com.book.bo.weird.talk.additional.third_auth.tiktok.model.AccessTokenResponse
import com.book.bo.weird.talk.additional.third_auth.tiktok.model.UserInfoResponse

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface GetUserInfoService {
    /**
     * Sends form fields, and code_verifier goes with the authorization code as in an OAuth PKCE
     * exchange.
     */
    @FormUrlEncoded
    @POST("/v2/oauth/token/")
    fun getAccessToken(
        @Field("code")code:String,
        @Field("client_key")clientKey:String,
        @Field("client_secret")clientSecret:String,
        @Field("grant_type")grantType:String,
        @Field("redirect_uri")redirectUri:String,
        @Field("code_verifier")codeVerifier:String,
    ):Call<AccessTokenResponse>

    /**
     * The caller passes the full Authorization header value, and fields defaults to four user
     * attributes.
     */
    @GET("/v2/user/info/")
    fun getUserInfo(
        @Header("Authorization")authorization:String,
        @Query("fields")fields:String = "open_id,union_id,avatar_url,display_name",
    ):Call<UserInfoResponse>

    /**
     * Revokes the given token with the client key and secret as form fields.
     */
    @FormUrlEncoded
    @POST("/v2/oauth/revoke/")
    fun revokeAccess(
        @Field("client_key") clientKey:String,
        @Field("client_secret") clientSecret:String,
        @Field("token")token:String
    ):Call<String>
}

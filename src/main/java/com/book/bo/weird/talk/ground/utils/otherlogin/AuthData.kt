/*
 * Carries one sign-in result as a Serializable value.
 */
package com.book.bo.weird.talk.ground.utils.otherlogin

import java.io.Serializable

/**
 * A third-party sign-in result, sent to /loginthird: the service (mType), its user id (mOpenID) and
 * display name (mNickName). mEvent tags which flow asked for it.
 */
class AuthData(
    val mType: String,
    val mOpenID: String,
    val mToken: String? = null,
    displayName: String = ""
) : Serializable {
    /**
     * Fixed at construction; "" when no display name is given.
     */
    val mNickName: String = displayName
    /**
     * Starts as "" and may be set after construction.
     */
    var mEvent: String = ""
}

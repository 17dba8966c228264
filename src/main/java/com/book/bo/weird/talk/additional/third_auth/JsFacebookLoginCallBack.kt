/*
 * Callers implement one method per outcome: a cancel, an error whose message may be null, or a
 * success carrying the account data.
 */
package com.book.bo.weird.talk.additional.third_auth

import com.book.bo.weird.talk.ground.utils.otherlogin.AuthData

/** The outcome of a Facebook login. */
interface JsFacebookLoginCallBack {
    fun onCancel()

    fun onError(message: String?)

    fun onSuccess(authData: AuthData)
}

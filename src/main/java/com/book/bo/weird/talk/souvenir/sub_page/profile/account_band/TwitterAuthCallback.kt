/*
 * Adapts a lambda to the Twitter manager's callback and calls it with the account data on success.
 */
package com.book.bo.weird.talk.souvenir.sub_page.profile.account_band

import com.book.bo.weird.talk.additional.third_auth.SevenPlayTwitterManager
import com.book.bo.weird.talk.ground.utils.otherlogin.AuthData

/** Hands a Twitter sign-in's account to result. */
class TwitterAuthCallback(private val result: (AuthData) -> Unit) : SevenPlayTwitterManager.AuthTwitterCallback {
    override fun success(mAuthData: AuthData) = result(mAuthData)
}

/*
 * Read by the login panels. The agreement state is set through onUserIdealAgree and read back
 * through isUserIdealAgree.
 */
package com.book.bo.weird.talk.identify

/**
 * What the login host (AuthActivity) offers its panels: the login mode and the agreement state
 * shared by every panel.
 */
interface AuthEventProxy {
    /** True when this login re-authorizes a saved account. */
    val isAuthLogin: Boolean

    /** The login type this screen was opened for. */
    val event: String

    fun isUserIdealAgree(): Boolean

    fun onUserIdealAgree(isIdealAgree: Boolean)
}

/*
 * A single shared pair of volatile flags that KKThreadProxy reads to refresh the token once per
 * process and to retry after a failure; the private constructor makes ins the only instance.
 */
package com.book.bo.weird.talk.terra_motion

/**
 * Token refresh state of this process.
 */
class Hole private constructor() {
    /** A /token refresh has succeeded. */
    @Volatile
    var refreshToken = false

    /** The last /token refresh failed (not for an expired login): retry when a page shows. */
    @Volatile
    var toRefreshToken = false

    companion object {
        @JvmField
        val ins = Hole()
    }
}

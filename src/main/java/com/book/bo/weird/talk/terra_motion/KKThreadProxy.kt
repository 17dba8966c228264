/*
 * Java-callable entry points that check Hole's flags and the login state before starting a token
 * refresh.
 */
package com.book.bo.weird.talk.terra_motion

import android.content.Context
import com.book.bo.weird.talk.bo.Bo

/**
 * Starts the background calls of KKThread.kt.
 */
object KKThreadProxy {

    /** /api; on success the configs follow through onConfig. */
    @JvmStatic
    fun getGameApi(context: Context) = gameApi(context)

    /**
     * /config, /adjustEvents, /menuRed and the upload of a saved crash report; a logged-in user's
     * token is refreshed once per process (its success runs this again).
     */
    @JvmStatic
    fun onConfig(context: Context) {
        wuYiConfig()
        adjustEvents()
        msgReadCount()
        historyCrash()
        // A logged-out user never refreshes here; until a refresh succeeds, each onConfig call
        // tries again.
        if (!Bo.userEvent().isLogOut() && !Hole.ins.refreshToken) onRefreshToken()
    }

    /** Retries a failed token refresh. */
    @JvmStatic
    fun onRetryToken() {
        if (Hole.ins.toRefreshToken && !Bo.userEvent().isLogOut()) {
            // Cleared before the refresh starts, so a second call in the meantime starts no other
            // refresh.
            Hole.ins.toRefreshToken = false
            onRefreshToken()
        }
    }
}

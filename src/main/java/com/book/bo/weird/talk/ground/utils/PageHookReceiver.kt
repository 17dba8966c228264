/*
 * Passes each received broadcast's action to mAction, using an empty string when the intent or its
 * action is null.
 */
package com.book.bo.weird.talk.ground.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class PageHookReceiver : BroadcastReceiver() {

    var mAction: ((String) -> Unit)? = null

    override fun onReceive(context: Context?, intent: Intent?) {
        mAction?.run {
            invoke(intent?.action ?: "")
        }
    }

}

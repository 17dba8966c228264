// Stand-in for Twitter Kit's DefaultLogger: logs at or above its level.
package com.twitter.sdk.android.core

import android.util.Log

class DefaultLogger(private val mLevel: Int) {
    internal fun d(msg: String) {
        if (mLevel <= Log.DEBUG) Log.d("Twitter", msg)
    }
}

// Stand-in for Twitter Kit's TwitterSession: the signed-in account.
package com.twitter.sdk.android.core

class TwitterSession(val userId: Long, val userName: String) {
    val id: Long get() = userId
}

// Stand-in for Twitter Kit's TwitterException.
package com.twitter.sdk.android.core

class TwitterException(message: String) : RuntimeException(message)

// Stand-in for Twitter Kit's Result: the data a request returned.
package com.twitter.sdk.android.core

class Result<T>(@JvmField val data: T)

// Stand-in for Twitter Kit's TwitterConfig and Twitter (its initialization).
package com.twitter.sdk.android.core

import android.content.Context

class TwitterConfig private constructor(
    val context: Context, val logger: DefaultLogger?, val authConfig: TwitterAuthConfig?, val debug: Boolean,
) {
    class Builder(private val mContext: Context) {
        private var mLogger: DefaultLogger? = null
        private var mAuthConfig: TwitterAuthConfig? = null
        private var mDebug = false

        fun logger(logger: DefaultLogger) = apply { mLogger = logger }

        fun twitterAuthConfig(authConfig: TwitterAuthConfig) = apply { mAuthConfig = authConfig }

        fun debug(debug: Boolean) = apply { mDebug = debug }

        fun build() = TwitterConfig(mContext.applicationContext, mLogger, mAuthConfig, mDebug)
    }
}

object Twitter {
    private var mConfig: TwitterConfig? = null

    @JvmStatic
    fun initialize(config: TwitterConfig) {
        // Each call replaces the stored config in this stub, unlike Twitter Kit, where calls after
        // the first leave the first config in place.
        mConfig = config
    }

    internal fun config() = mConfig ?: throw IllegalStateException("Must initialize Twitter before using it")

    internal fun log(msg: String) {
        mConfig?.takeIf { it.debug }?.logger?.d(msg)
    }
}

package com.book.bo.weird.talk.bo

import android.app.Application
import android.content.Context

import androidx.multidex.MultiDex

import coil.ImageLoader
import coil.ImageLoaderFactory

open class BoEntry : Application(), ImageLoaderFactory, ScreenIdeal {

    private fun onSDKInit() {
        // Runs after attaching the base context, so MultiDex is already installed.
        // The orientation is set first: initvs sizes AutoSize by it.
        Bo.setGameScreenLandscape(isLandscape())
        Bo.initvs(this)
    }

    override fun onCreate() {
        super.onCreate()
        onSDKInit()
    }
    override fun newImageLoader(): ImageLoader = Bo.newImageLoader(this)

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // Secondary dex files are installed here, before onCreate runs code that may need them.
        MultiDex.install(this)

    }

    /**
     * Subclasses can override this to report portrait.
     */
    override fun isLandscape(): Boolean = true
}

/*
 * A single instance registers itself for activity callbacks on the application from
 * Bo.getContext() and acts only on resume.
 */
package com.book.bo.weird.talk.holder_up

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.book.bo.weird.talk.bo.Bo
import com.book.bo.weird.talk.terra_motion.KKThreadProxy

/**
 * Watches the app's pages: when one comes to the front, a failed token refresh is retried.
 */
class PageListen private constructor() : Application.ActivityLifecycleCallbacks {
    private var mApp: Application? = null

    /** Registers with the current application (once per application). */
    @Synchronized
    fun initialize() {
        // Comparing with the stored application makes repeat calls a no-op, while a different
        // application object is registered again. Synchronisation keeps two threads from
        // registering twice.
        if (mApp === Bo.getContext()) return
        mApp = Bo.getContext()
        Bo.getContext().registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityResumed(activity: Activity) {
        // Runs on the resume of any activity, including on returning from another app.
        KKThreadProxy.onRetryToken()
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}

    companion object {
        private val mInstance = PageListen()

        @JvmStatic
        fun get() = mInstance
    }
}

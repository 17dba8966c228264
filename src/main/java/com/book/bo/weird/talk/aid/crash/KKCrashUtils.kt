/*
 * Installs itself as the process's default uncaught-exception handler and keeps the handler it
 * replaced. On a crash, it builds a text report of time, app, device, thread and stack trace,
 * saves it through KKUtil.saveCrash, and then passes the crash on to the earlier handler.
 */
package com.book.bo.weird.talk.aid.crash

import android.app.Application
import android.os.Build
import android.util.Log
import com.blankj.utilcode.util.AppUtils
import com.book.bo.weird.talk.aid.KKUtil
import com.book.bo.weird.talk.ground.utils.PreferenceAid
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Saves the report of an uncaught exception (uploaded later by /error) and then hands the
 * exception on to the handler that was there before.
 */
class KKCrashUtils private constructor() : Thread.UncaughtExceptionHandler {
    private var mDefaultHandler: Thread.UncaughtExceptionHandler? = null

    @Synchronized
    fun init(app: Application) {
        // While this object is already the default handler, a second init does nothing. This keeps
        // mDefaultHandler from ever pointing at this object and calling itself in a loop.
        if (Thread.getDefaultUncaughtExceptionHandler() === this) return
        // Preferences are initialized here, before any crash can need them for saving.
        PreferenceAid.init(app)
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    override fun uncaughtException(t: Thread, e: Throwable) {
        try {
            // Locale.US keeps the timestamp in ASCII digits whatever the device language.
            val report = "time: " + SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date()) +
                "\napp: " + AppUtils.getAppPackageName() + " " + AppUtils.getAppVersionName() +
                "\ndevice: " + Build.BRAND + " " + Build.MODEL + " Android " + Build.VERSION.SDK_INT +
                "\nthread: " + t.name + "\n" + Log.getStackTraceString(e)
            KKUtil.saveCrash(report)
        } finally {
            // This runs in finally, so the earlier handler is called even if building or saving
            // the report throws. With no earlier handler, nothing further is called.
            mDefaultHandler?.uncaughtException(t, e)
        }
    }

    companion object {
        private val mInstance = KKCrashUtils()

        @JvmStatic
        fun getInstance() = mInstance
    }
}

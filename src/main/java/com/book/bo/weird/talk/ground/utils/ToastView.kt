/*
 * Both entry points go through show, which drops empty text on the caller's thread and then hands
 * the toast to the main thread.
 */
package com.book.bo.weird.talk.ground.utils

import android.app.Activity
import android.content.Context
import android.widget.Toast
import com.blankj.utilcode.util.ThreadUtils
import com.book.bo.weird.talk.bo.Bo
import com.book.bo.weird.talk.ground.views.toasty.Toasty

/**
 * Shows the SDK's toasts (styled by Toasty's config) on the main thread, from any thread.
 * An empty message shows nothing.
 */
object ToastView {
    /**
     * A null context falls back to Bo's application context.
     */
    @JvmStatic
    fun toastInfo(context: Context?, msg: String?) = show(context ?: Bo.getContext(), msg, Toast.LENGTH_SHORT)

    /**
     * The tips the server sends with a refreshed login, shown longer.
     */
    @JvmStatic
    fun toastUserInfo(activity: Activity, msg: String?) = show(activity, msg, Toast.LENGTH_LONG)

    private fun show(context: Context, msg: String?, duration: Int) {
        if (msg.isNullOrEmpty()) return
        // ThreadUtils runs this at once when already on the main thread, and otherwise posts it
        // there.
        ThreadUtils.runOnUiThread { Toasty.info(context, msg, duration).show() }
    }
}

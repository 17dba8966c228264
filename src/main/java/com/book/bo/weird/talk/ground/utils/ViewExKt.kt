/*
 * Helpers for fading views in and out and for hiding the system bars. Both fades cancel the view's
 * running animation first, so the latest call decides whether the view ends shown or hidden.
 * hideSysUI also has a plain-function form for Java callers.
 */
package com.book.bo.weird.talk.ground.utils

import android.app.Activity
import android.content.Context
import android.view.View
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.blankj.utilcode.util.ActivityUtils

/**
 * In milliseconds, used by both fades.
 */
private const val ALPHA_DURATION = 200L

/**
 * Fades the view out, then hides it. A fade-in started before the end keeps it shown.
 */
fun View.goneAlphaAnimation() {
    animate().cancel()
    animate().alpha(0f).setDuration(ALPHA_DURATION).withEndAction { visibility = View.GONE }.start()
}

/**
 * Shows the view and fades it in from where it is (from transparent when it was hidden).
 */
fun View.visibleAlphaAnimation() {
    // This stops a pending fade-out, and a cancelled ViewPropertyAnimator animation skips its end
    // action, so the view is not set to GONE afterwards.
    animate().cancel()
    // A view that is still visible keeps its alpha, for example 0.4 halfway through a fade-out,
    // and fades up from there over the full 200 ms.
    if (visibility != View.VISIBLE) {
        alpha = 0f
        visibility = View.VISIBLE
    }
    animate().alpha(1f).setDuration(ALPHA_DURATION).start()
}

/**
 * Hides the status and navigation bars of the context's activity (or of the top one), as a game
 * keeps them; a swipe shows them for a moment.
 */
fun Context.hideSysUI() {
    // Returns without change when the context has no activity and none is on top.
    val activity: Activity = ActivityUtils.getActivityByContext(this) ?: ActivityUtils.getTopActivity() ?: return
    val controller = WindowCompat.getInsetsController(activity.window, activity.window.decorView)
    controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    controller.hide(WindowInsetsCompat.Type.systemBars())
}

/**
 * The JvmName keeps this from clashing with the extension, which also compiles to a static
 * hideSysUI(Context).
 */
@JvmName("hideSysUIOf")
fun hideSysUI(context: Context) = context.hideSysUI()

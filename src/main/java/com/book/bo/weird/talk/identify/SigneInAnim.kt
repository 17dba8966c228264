/*
 * Runs the enter and exit slides of a view for 250 ms each, cancelling any slide still running on
 * that view first.
 */
package com.book.bo.weird.talk.identify

import android.view.View

/**
 * The slide of the login's secondary panels: in from the right edge, and back out to it.
 */
object SigneInAnim {
    private const val DURATION = 250L

    @JvmStatic
    fun enterInAnim(view: View?) {
        view ?: return
        view.animate().cancel()
        view.visibility = View.VISIBLE
        view.alpha = 0f
        // Enter starts a third of the screen width to the right and fully transparent. Exit moves
        // the view by its own width, so it ends fully out of place.
        view.translationX = view.resources.displayMetrics.widthPixels / 3f
        view.animate().alpha(1f).translationX(0f).setDuration(DURATION).start()
    }

    /** end runs once the panel is out of sight (at once without a view). */
    @JvmStatic
    fun exitAnim(view: View?, end: () -> Unit) {
        view ?: return end()
        view.animate().cancel()
        view.animate().alpha(0f).translationX(view.width.toFloat()).setDuration(DURATION)
            .withEndAction { end() }.start()
    }
}

/*
 * Lets callers set up a badge in one chained expression, then bind it to a view and later hide it.
 * The flags say whether a size is in sp or dp rather than pixels.
 */
package com.book.bo.weird.talk.ground.views.badge_view

import android.view.View

/** A number bubble drawn over a target view. Setters return the badge for chaining. */
interface Badge {
    fun setBadgeNumber(number: Int): Badge
    fun setBadgeTextSize(size: Float, isSpValue: Boolean): Badge
    fun setGravityOffset(offsetX: Float, offsetY: Float, isDpValue: Boolean): Badge
    fun setBadgePadding(padding: Float, isDpValue: Boolean): Badge
    fun setBadgeGravity(gravity: Int): Badge
    fun setBadgeBackgroundColor(color: Int): Badge
    /** Puts the badge over target, which must be a ViewGroup (the badge is added into it). */
    fun bindTarget(target: View): Badge
    fun hide(animate: Boolean)
}

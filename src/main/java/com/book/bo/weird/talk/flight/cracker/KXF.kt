/*
 * Keeps one floating ball across activities. FloatClick builds a round 48dp text view inside a
 * frame, adds the frame to the activity's content view at the left middle, and removes the frame
 * from the previous activity. setFloat stores two numbers, and upNumbers draws them whenever a
 * ball exists. The touch listener lets the player drag the frame by translation, and treats a
 * press that never passed the touch slop as a click.
 */
package com.book.bo.weird.talk.flight.cracker

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.blankj.utilcode.util.SizeUtils
import com.book.bo.weird.talk.ground.views.badge_view.Badge
import com.book.bo.weird.talk.ground.views.badge_view.QBadgeView
import com.book.bo.weird.talk.souvenir.PresentPackActivity
import kotlin.math.abs

/**
 * The float window: a ball the player can drag over the game's activity; tapping it opens the
 * user centre. It shows the numbers of setFloat: yz as a badge and the vip level on the ball.
 */
class KXF private constructor() {
    companion object {
        @JvmField
        val instance = KXF()

        @JvmStatic
        fun getInstance() = instance
    }

    /**
     * The numbers are kept so that a ball created later by FloatClick still shows the latest
     * values.
     */
    private var mYz = 0
    private var mVip = 0
    private var mBall: TextView? = null
    private var mBadge: Badge? = null

    fun setFloat(yz: Int, vip: Int) {
        mYz = yz
        mVip = vip
        upNumbers()
    }

    private fun upNumbers() {
        // Before the first FloatClick there is no ball, so the numbers wait in the fields.
        val ball = mBall ?: return
        // A vip of 3 shows "V3"; zero or less leaves the ball blank.
        ball.text = if (mVip > 0) "V$mVip" else ""
        // The old badge is hidden before a new one is made, so repeated calls do not stack badges.
        // A yz of zero or less leaves no badge.
        mBadge?.hide(false)
        // The badge binds to the ball's frame, so the ball must already sit in its frame, which
        // FloatClick ensures before it calls this.
        mBadge = if (mYz > 0) QBadgeView(ball.context).setBadgeNumber(mYz)
            .bindTarget(ball.parent as ViewGroup) else null
    }

    /**
     * Puts the ball on activity (moving it there from any earlier one). A tap opens the user
     * centre at the page whose pageId arg holds (e.g. "4" the profile); any other arg opens the
     * first page.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun FloatClick(activity: Activity, arg: String) {
        (mBall?.parent?.parent as? ViewGroup)?.removeView(mBall?.parent as FrameLayout)
        val size = SizeUtils.dp2px(48f)
        val ball = TextView(activity).apply {
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(0xCC333333.toInt())
            }
        }
        val frame = FrameLayout(activity)
        frame.addView(ball, FrameLayout.LayoutParams(size, size))
        val slop = ViewConfiguration.get(activity).scaledTouchSlop
        var downX = 0f
        var downY = 0f
        var moved = false
        frame.setOnTouchListener { v, e ->
            when (e.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    // Stores the finger's offset from the current translation, so a new drag
                    // continues from where the ball was left instead of jumping.
                    downX = e.rawX - v.translationX
                    downY = e.rawY - v.translationY
                    moved = false
                }
                MotionEvent.ACTION_MOVE -> {
                    // Dragging starts only once either axis has moved past the touch slop since
                    // the press. With a slop of 8 px, a 5 px wobble still counts as a tap. Once
                    // moved is set, the ball follows the finger until the next press.
                    if (abs(e.rawX - downX - v.translationX) > slop || abs(e.rawY - downY - v.translationY) > slop) moved = true
                    if (moved) {
                        v.translationX = e.rawX - downX
                        v.translationY = e.rawY - downY
                    }
                }
                // A release without a drag becomes a click. The listener returns true for every
                // event, so clicks only ever come through this line.
                MotionEvent.ACTION_UP -> if (!moved) v.performClick()
            }
            true
        }
        frame.setOnClickListener {
            // A non-numeric arg falls back to page 1.
            PresentPackActivity.entryPage(activity, arg.toIntOrNull() ?: (1 shl 0))
        }
        // The frame goes on top of the activity's content at the start edge, vertically centred.
        activity.findViewById<ViewGroup>(android.R.id.content).addView(
            frame, FrameLayout.LayoutParams(size, size, Gravity.START or Gravity.CENTER_VERTICAL)
        )
        // The new ball replaces the old reference, and upNumbers then redraws the stored numbers
        // and the badge on it.
        mBall = ball
        upNumbers()
    }
}

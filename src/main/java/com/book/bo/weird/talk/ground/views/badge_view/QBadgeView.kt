/*
 * Draws a badge from a transparent view stretched over its target. Each setter stores a value and
 * calls invalidate; onDraw then measures the number, sizes the bubble, places it by gravity and
 * offsets, and paints it. Sizes are turned into pixels once, when they are set.
 */
package com.book.bo.weird.talk.ground.views.badge_view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.blankj.utilcode.util.SizeUtils

/**
 * Badge as a view laid over its target's whole area: a rounded bubble with the number, placed by
 * the gravity and moved inwards by the offsets.
 */
class QBadgeView(context: Context) : View(context), Badge {
    private var mNumber = 0
    private var mGravity = Gravity.TOP or Gravity.END
    private var mOffsetX = 0f
    private var mOffsetY = 0f
    private var mPadding = SizeUtils.dp2px(4f).toFloat()
    private val mBgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.RED }
    private val mTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
        textSize = SizeUtils.sp2px(10f).toFloat()
    }
    private val mRect = RectF()

    /**
     * Values with scaled false are already pixels; otherwise sp or dp is converted, so px(10f,
     * true, true) gives the pixels of 10sp.
     */
    private fun px(value: Float, scaled: Boolean, sp: Boolean = false): Float = when {
        !scaled -> value
        sp -> SizeUtils.sp2px(value).toFloat()
        else -> SizeUtils.dp2px(value).toFloat()
    }

    override fun setBadgeNumber(number: Int): Badge = apply { mNumber = number; invalidate() }

    override fun setBadgeTextSize(size: Float, isSpValue: Boolean): Badge =
        apply { mTextPaint.textSize = px(size, isSpValue, true); invalidate() }

    override fun setGravityOffset(offsetX: Float, offsetY: Float, isDpValue: Boolean): Badge = apply {
        mOffsetX = px(offsetX, isDpValue)
        mOffsetY = px(offsetY, isDpValue)
        invalidate()
    }

    override fun setBadgePadding(padding: Float, isDpValue: Boolean): Badge =
        apply { mPadding = px(padding, isDpValue); invalidate() }

    override fun setBadgeGravity(gravity: Int): Badge = apply { mGravity = gravity; invalidate() }

    override fun setBadgeBackgroundColor(color: Int): Badge = apply { mBgPaint.color = color; invalidate() }

    /**
     * A view can have only one parent, so the badge leaves any earlier target first. MATCH_PARENT
     * lets onDraw place the bubble anywhere over the target.
     */
    override fun bindTarget(target: View): Badge = apply {
        (parent as? ViewGroup)?.removeView(this)
        (target as ViewGroup).addView(this, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    override fun hide(animate: Boolean) {
        val remove = Runnable { (parent as? ViewGroup)?.removeView(this) }
        if (animate) animate().alpha(0f).withEndAction(remove).start() else remove.run()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val text = mNumber.toString()
        val fm = mTextPaint.fontMetrics
        // The bubble is one text line high plus padding above and below, and never narrower than
        // it is high. With ascent -9, descent 3 and padding 4, h is 20, so "5" (6 wide) gets a 20
        // by 20 circle and "123" (18 wide) gets a 26 by 20 pill.
        val h = fm.descent - fm.ascent + mPadding * 2
        val w = maxOf(h, mTextPaint.measureText(text) + mPadding * 2)
        // Start and end are resolved for the layout direction. Right, end or no horizontal gravity
        // all put the bubble at the right edge, moved in by mOffsetX.
        val left = when (Gravity.getAbsoluteGravity(mGravity, layoutDirection) and Gravity.HORIZONTAL_GRAVITY_MASK) {
            Gravity.LEFT -> mOffsetX
            Gravity.CENTER_HORIZONTAL -> (width - w) / 2
            else -> width - w - mOffsetX
        }
        val top = when (mGravity and Gravity.VERTICAL_GRAVITY_MASK) {
            Gravity.BOTTOM -> height - h - mOffsetY
            Gravity.CENTER_VERTICAL -> (height - h) / 2
            else -> mOffsetY
        }
        mRect.set(left, top, left + w, top + h)
        canvas.drawRoundRect(mRect, h / 2, h / 2, mBgPaint)
        canvas.drawText(text, mRect.centerX(), mRect.centerY() - (fm.ascent + fm.descent) / 2, mTextPaint)
    }
}

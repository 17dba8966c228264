/*
 * Builds styled text in place. first sets the range held in mStart and mEnd, and bold, textColor
 * and onClick each add a span over that range through span, returning this for chaining. Each
 * first moves the range, so calls style the part named last, as in
 * first("Terms").bold().first("Privacy").onClick(...).
 */
package com.book.bo.weird.talk.ground.utils

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

/**
 * Styles parts of a text: first(part) picks the first occurrence of part, and the calls after it
 * style that range (nothing when part is missing or empty).
 */
class JssSpannableString(private val mContext: Context, text: CharSequence) : SpannableString(text) {
    private var mStart = 0
    private var mEnd = 0

    fun first(part: String): JssSpannableString {
        val index = if (part.isEmpty()) -1 else toString().indexOf(part)
        // For example, "Read the Terms" with "Terms" gives 9 to 14; a missing part gives 0 to 0,
        // which span skips.
        mStart = if (index < 0) 0 else index
        mEnd = if (index < 0) 0 else index + part.length
        return this
    }

    private fun span(what: Any) = apply {
        // An empty range, before any first or after a miss, adds no span.
        if (mEnd > mStart) setSpan(what, mStart, mEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    fun bold() = span(StyleSpan(Typeface.BOLD))

    fun textColor(@ColorRes color: Int) = span(ForegroundColorSpan(ContextCompat.getColor(mContext, color)))

    /** Taps on the range run action; textView needs a LinkMovementMethod. */
    fun onClick(textView: TextView?, @ColorRes color: Int, action: () -> Unit): JssSpannableString {
        // Removes the highlight drawn behind the range while it is pressed.
        textView?.highlightColor = Color.TRANSPARENT
        return span(object : ClickableSpan() {
            override fun onClick(widget: View) = action()

            override fun updateDrawState(ds: TextPaint) {
                // Replaces ClickableSpan's default link colour and underline.
                ds.color = ContextCompat.getColor(mContext, color)
                ds.isUnderlineText = false
            }
        })
    }
}

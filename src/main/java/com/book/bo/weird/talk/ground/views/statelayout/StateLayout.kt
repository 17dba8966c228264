/*
 * Adds a spinner and an error text as its first two children at construction, so every later
 * child, such as those inflated from XML, counts as content. show makes one of the two visible and
 * hides the rest; with null it shows all the content and hides both.
 */
package com.book.bo.weird.talk.ground.views.statelayout

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * Wraps its content and swaps it for a loading spinner or an error text. The layout's own
 * children are the content.
 */
class StateLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private val mLoadingView = ProgressBar(context).apply { visibility = GONE }
    private val mErrorView = TextView(context).apply {
        gravity = Gravity.CENTER
        visibility = GONE
    }
    /**
     * Read after the superclass constructor has applied any background from the attributes.
     * setNoBackground(false) therefore restores that background, not one set later.
     */
    private val mBackground: Drawable? = background

    /** The text the error state shows. */
    var errorText: String?
        get() = mErrorView.text?.toString()
        set(value) {
            mErrorView.text = value
        }

    init {
        addView(mLoadingView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        addView(mErrorView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setErrorTextEx(text: String?) {
        errorText = text
    }

    /** With true the layout drops its background, so the page behind shows through. */
    fun setNoBackground(noBackground: Boolean) {
        background = if (noBackground) null else mBackground
    }

    fun showLoading() = show(mLoadingView)

    fun showContent() = show(null)

    fun showError() = show(mErrorView)

    private fun show(state: View?) {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val isState = child === mLoadingView || child === mErrorView
            // For example, showLoading leaves only the spinner visible, and showContent hides the
            // spinner and the error text and shows every other child.
            child.visibility = if (child === state || (state == null && !isState)) VISIBLE else GONE
        }
    }
}

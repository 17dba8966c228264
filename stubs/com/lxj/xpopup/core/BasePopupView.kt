// Stand-in for XPopup (com.lxj.xpopup), not served by any registry: only the members Bo calls.
package com.lxj.xpopup.core

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.lxj.xpopup.enums.PopupAnimation
import com.lxj.xpopup.enums.PopupPosition

/**
 * A popup is a full-window layer added onto the activity's decor view on show() and removed on
 * dismiss(). The layer is the shadow (touching it dismisses); the impl layout sits in a content
 * frame placed by placeContent().
 */
open class BasePopupView(context: Context) : FrameLayout(context) {
    var popupInfo: PopupInfo? = null

    /** The frame that holds the impl layout; it takes its own touches so they do not dismiss. */
    private val mPopupContent: FrameLayout = object : FrameLayout(context) {
        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            val max = this@BasePopupView.getMaxWidth()
            val w = if (max > 0 && MeasureSpec.getSize(widthMeasureSpec) > max)
                MeasureSpec.makeMeasureSpec(max, MeasureSpec.getMode(widthMeasureSpec)) else widthMeasureSpec
            super.onMeasure(w, heightMeasureSpec)
        }
    }

    private var mCreated = false
    private var mShowing = false

    init {
        mPopupContent.isClickable = true
        isFocusableInTouchMode = true
        setOnClickListener { if (info().dismissOnTouchOutside) dismiss() }
    }

    private fun info(): PopupInfo = popupInfo ?: PopupInfo().also { popupInfo = it }

    protected open fun getImplLayoutId(): Int = 0
    protected open fun getMaxWidth(): Int = 0
    protected open fun getPopupWidth(): Int = 0
    protected open fun getPopupHeight(): Int = 0

    /** Builds the popup's own view; by default inflates getImplLayoutId(). */
    protected open fun createImplView(parent: ViewGroup): View =
        LayoutInflater.from(context).inflate(getImplLayoutId(), parent, false)

    protected open fun onCreate() {}
    protected open fun onShow() {}
    protected open fun onDismiss() {}

    /** Back while shown: returns true when consumed. By default closes the popup if allowed. */
    protected open fun onBackPressed(): Boolean {
        if (info().dismissOnBackPressed) dismiss()
        return true
    }

    /** Sizes and places the content frame on the layer. */
    protected open fun placeContent(lp: LayoutParams) {
        lp.gravity = when (popupInfo?.popupPosition) {
            PopupPosition.Right -> Gravity.END or Gravity.CENTER_VERTICAL
            PopupPosition.Bottom -> Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            null -> Gravity.CENTER
        }
    }

    private fun hostActivity(): Activity {
        var c = context
        while (c !is Activity) c = (c as ContextWrapper).baseContext
        return c
    }

    open fun show(): BasePopupView {
        if (mShowing) return this
        val info = info()
        if (!mCreated) {
            mPopupContent.addView(createImplView(mPopupContent))
            if (mPopupContent.parent == null) addView(mPopupContent)
            onCreate()
            mCreated = true
        }
        val w = if (getPopupWidth() > 0) getPopupWidth() else if (info.popupWidth > 0) info.popupWidth else LayoutParams.WRAP_CONTENT
        val h = if (getPopupHeight() > 0) getPopupHeight() else LayoutParams.WRAP_CONTENT
        mPopupContent.layoutParams = LayoutParams(w, h).also { placeContent(it) }
        setBackgroundColor(if (info.hasShadowBg) 0x7F000000 else Color.TRANSPARENT)
        (hostActivity().window.decorView as ViewGroup).addView(this, LayoutParams(-1, -1))
        mShowing = true
        requestFocus()
        // Only ScaleAlphaFromCenter animates in this stub, and with no popupAnimation set the
        // content just appears, whereas XPopup falls back to a default animation for each popup
        // type.
        if (info.popupAnimation == PopupAnimation.ScaleAlphaFromCenter) {
            mPopupContent.scaleX = 0.85f; mPopupContent.scaleY = 0.85f; mPopupContent.alpha = 0f
            mPopupContent.animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(200).start()
        }
        // Called at once, before any animation finishes, while XPopup runs onShow and the callback
        // only after its show animation has ended.
        onShow()
        info.xPopupCallback?.onShow(this)
        return this
    }

    open fun dismiss() {
        if (!mShowing) return
        mShowing = false
        (parent as? ViewGroup)?.removeView(this)
        // Likewise runs at once with no exit animation, where XPopup animates the popup out first.
        onDismiss()
        popupInfo?.xPopupCallback?.onDismiss(this)
        if (popupInfo?.isDestroyOnDismiss == true) {
            mPopupContent.removeAllViews()
            mCreated = false
        }
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (mShowing && event.keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.action == KeyEvent.ACTION_UP) onBackPressed()
            return true
        }
        return super.dispatchKeyEvent(event)
    }
}

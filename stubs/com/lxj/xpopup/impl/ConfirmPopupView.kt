// Stand-in for XPopup (com.lxj.xpopup), not served by any registry: only the members Bo calls.
package com.lxj.xpopup.impl

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.lxj.xpopup.core.CenterPopupView
import com.lxj.xpopup.interfaces.OnConfirmListener

/** Title, message, and cancel / confirm buttons, built in code. Confirm runs the listener. */
class ConfirmPopupView(
    context: Context,
    private val mTitle: CharSequence,
    private val mContent: CharSequence,
    private val mListener: OnConfirmListener?
) : CenterPopupView(context) {
    private var mConfirmText: CharSequence = context.getString(android.R.string.ok)
    private var mCancelText: CharSequence = context.getString(android.R.string.cancel)
    var isHideCancel = false

    fun setConfirmText(text: CharSequence): ConfirmPopupView = apply { mConfirmText = text }
    fun setCancelText(text: CharSequence): ConfirmPopupView = apply { mCancelText = text }

    override fun getMaxWidth(): Int = (resources.displayMetrics.widthPixels * 0.8f).toInt()

    override fun createImplView(parent: ViewGroup): View {
        val dp = resources.displayMetrics.density
        val pad = (20 * dp).toInt()
        fun label(s: CharSequence, size: Float, color: Int) = TextView(context).apply {
            text = s; textSize = size; setTextColor(color); setPadding(pad, pad / 2, pad, pad / 2)
        }
        val buttons = LinearLayout(context).apply {
            gravity = Gravity.END
            if (!isHideCancel) addView(label(mCancelText, 15f, Color.GRAY).apply { setOnClickListener { dismiss() } })
            addView(label(mConfirmText, 15f, 0xFF1E88E5.toInt()).apply {
                // Always dismisses after confirming here; XPopup dismisses only when the builder's
                // autoDismiss is on.
                setOnClickListener { mListener?.onConfirm(); dismiss() }
            })
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(0, pad / 2, 0, pad / 2)
            background = GradientDrawable().apply { setColor(Color.WHITE); cornerRadius = 10 * dp }
            // An empty title still gets a padded row here, whereas XPopup hides the title view
            // when the title is empty.
            addView(label(mTitle, 18f, Color.BLACK))
            addView(label(mContent, 15f, Color.DKGRAY))
            addView(buttons)
        }
    }
}

/*
 * Builds a tab from a vertical column holding a 24dp icon over a centred title, with an 8dp round
 * dot layered at the top end corner. The dot starts hidden, and only setUnreadCountVisible shows
 * it. BottomBar sets the selection, which shows as unselected tabs dimmed to half opacity.
 */
package com.book.bo.weird.talk.ground.views.bottom_bar

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.SizeUtils
import com.book.bo.weird.talk.R
import com.book.bo.weird.talk.bo.Bo

/** A tab of BottomBar: icon over title, with a red dot for unread news. */
class BottomBarTab(context: Context) : FrameLayout(context) {
    private val mIcon = ImageView(context)
    private val mTitle = TextView(context).apply { gravity = Gravity.CENTER }
    private val mDot = View(context).apply {
        background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(ContextCompat.getColor(context, R.color.bo_cs_FF0000))
        }
        visibility = GONE
    }

    init {
        val column = LinearLayout(context)
        column.orientation = LinearLayout.VERTICAL
        column.gravity = Gravity.CENTER
        column.addView(mIcon, LinearLayout.LayoutParams(SizeUtils.dp2px(24f), SizeUtils.dp2px(24f)))
        column.addView(mTitle)
        addView(column, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        val size = SizeUtils.dp2px(8f)
        // Added after the column so it draws on top of the icon.
        addView(mDot, LayoutParams(size, size, Gravity.TOP or Gravity.END))
    }

    fun setIconRes(@DrawableRes res: Int) = mIcon.setImageResource(res)

    fun setTitleRes(@StringRes res: Int) {
        // Looks the string up through Bo.languageContext() rather than through the tab's own
        // context.
        mTitle.text = Bo.languageContext().getString(res)
    }

    fun setUnreadCountVisible(visible: Boolean) {
        mDot.visibility = if (visible) VISIBLE else GONE
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        // BottomBar sets isSelected on every tab at each change, which lands here; the alpha is
        // the only visual sign of selection.
        alpha = if (selected) 1f else 0.5f
    }
}

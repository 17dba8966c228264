/*
 * Keeps the tabs in a list in the order they were added, each stretched to an equal share of the
 * width. A tap goes through setCurrentItem, which marks only the chosen tab selected and tells the
 * listener.
 */
package com.book.bo.weird.talk.ground.views.bottom_bar

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * A row of equal tabs of which one is selected. Tapping a tab selects it; the listener hears of
 * every change.
 */
class BottomBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    interface OnTabSelectedListener {
        fun onTabSelected(position: Int, prePosition: Int)
        fun onTabUnselected(position: Int)
        fun onTabReselected(position: Int)
    }

    private val mTabs = ArrayList<BottomBarTab>()
    private var mListener: OnTabSelectedListener? = null
    /** -1 until a tab is selected. */
    var currentItemPosition = -1
        private set

    init {
        orientation = HORIZONTAL
    }

    fun addItem(tab: BottomBarTab): BottomBar {
        // The click handler captures this index, which is the tab's place in mTabs.
        val position = mTabs.size
        tab.setOnClickListener { setCurrentItem(position) }
        mTabs.add(tab)
        addView(tab, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        return this
    }

    fun setOnTabSelectedListener(listener: OnTabSelectedListener) {
        mListener = listener
    }

    /**
     * Ignores out-of-range indexes, and choosing the current tab only reports a reselect.
     * Otherwise, going from 0 to 2 calls onTabSelected(2, 0) and then onTabUnselected(0); the
     * first selection (pre -1) sends no unselect.
     */
    fun setCurrentItem(index: Int) {
        if (index !in mTabs.indices) return
        val pre = currentItemPosition
        if (pre == index) {
            mListener?.onTabReselected(index)
            return
        }
        currentItemPosition = index
        mTabs.forEachIndexed { i, tab -> tab.isSelected = i == index }
        mListener?.onTabSelected(index, pre)
        if (pre >= 0) mListener?.onTabUnselected(pre)
    }
}

/*
 * Rebuilds all its rows whenever the adapter's items change, the adapter is replaced or the limit
 * changes. There is no view reuse.
 */
package com.book.bo.weird.talk.ground.views.xview

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.book.bo.weird.talk.ground.views.xview.adapter.CommAdapter

/**
 * Lays out the items of its adapter one under another, at most maxItem of them. Meant for short
 * lists inside a scrolling page.
 */
class XGridLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {
    private var mAdapter: CommAdapter<*>? = null
    private var mMaxItem = Int.MAX_VALUE

    init {
        orientation = VERTICAL
    }

    fun setMaxItem(maxItem: Int) {
        mMaxItem = maxItem
        fill()
    }

    fun setAdapter(adapter: CommAdapter<*>?) {
        // The old adapter's callback is cleared so that its later changes no longer rebuild this
        // layout.
        mAdapter?.mOnChanged = null
        mAdapter = adapter
        adapter?.mOnChanged = { fill() }
        fill()
    }

    private fun fill() {
        removeAllViews()
        val adapter = mAdapter ?: return
        // With 5 items and maxItem 3, three rows are added; a limit of 0 or below adds none.
        for (i in 0 until minOf(adapter.getCount(), mMaxItem)) addView(adapter.getView(i, this))
    }
}

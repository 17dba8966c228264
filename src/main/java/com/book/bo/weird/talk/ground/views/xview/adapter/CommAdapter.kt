/*
 * Keeps its own list of items and, on replaceAll, tells the one XGridLayout listening to rebuild.
 * The layout then asks for the count and inflates each item through getView.
 */
package com.book.bo.weird.talk.ground.views.xview.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes

/**
 * The items of an XGridLayout: each is layoutId inflated and filled by convert.
 */
abstract class CommAdapter<T>(private val mContext: Context, @LayoutRes private val mLayoutId: Int) {
    private val mData = mutableListOf<T>()

    /** Called by the XGridLayout showing this adapter when the items change. */
    internal var mOnChanged: (() -> Unit)? = null

    abstract fun convert(holder: XQuickViewHolder?, item: T?, position: Int)

    /** Shows data (none when null) in place of the items before. */
    fun replaceAll(data: List<T>?) {
        mData.clear()
        // The items are copied in, so later changes to the passed list are not seen until the next
        // replaceAll.
        if (data != null) mData.addAll(data)
        mOnChanged?.invoke()
    }

    fun getCount(): Int = mData.size

    internal fun getView(position: Int, parent: ViewGroup): View {
        val view = LayoutInflater.from(mContext).inflate(mLayoutId, parent, false)
        convert(XQuickViewHolder(view), mData[position], position)
        return view
    }
}

/*
 * Pairs a ListView row with a cache of its child views. get stores the holder in the row's tag, so
 * a recycled row brings its holder and cache back. getView looks each id up with findViewById once
 * and then serves it from mViews. The setters return the holder, so several can be chained on one
 * row.
 */
package com.book.bo.weird.talk.ground.utils.listview_adapter

import android.content.Context
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.book.bo.weird.talk.ground.utils.netUrl

/** A ListView row: the row view (kept in its tag) and its looked-up children. */
class ListviewViewHolder private constructor(val convertView: View) {
    /**
     * Keyed by view id and filled as each id is first asked for.
     */
    private val mViews = SparseArray<View>()

    companion object {
        /** The holder of convertView, or a new row inflated from layoutId. */
        @JvmStatic
        fun get(context: Context, convertView: View?, parent: ViewGroup, layoutId: Int): ListviewViewHolder =
            convertView?.tag as? ListviewViewHolder
                ?: ListviewViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false)).also {
                    it.convertView.tag = it
                }
    }

    /**
     * The cast is unchecked, so asking for the wrong view type fails where the result is used.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> getView(viewId: Int): T =
        (mViews[viewId] ?: convertView.findViewById<View>(viewId).also { mViews.put(viewId, it) }) as T

    fun setText(viewId: Int, text: CharSequence?): ListviewViewHolder = apply {
        getView<TextView>(viewId).text = text
    }

    fun setVisible(viewId: Int, visible: Boolean): ListviewViewHolder = apply {
        // false gives GONE, so the hidden view also takes no space.
        getView<View>(viewId).visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setViewSelected(viewId: Int, selected: Boolean): ListviewViewHolder = apply {
        getView<View>(viewId).isSelected = selected
    }

    fun setImageResource(viewId: Int, resId: Int): ListviewViewHolder = apply {
        getView<ImageView>(viewId).setImageResource(resId)
    }

    fun setImageByNorUrl(viewId: Int, url: String?): ListviewViewHolder = apply {
        // A null url is passed on as "".
        getView<ImageView>(viewId).netUrl(url ?: "")
    }
}

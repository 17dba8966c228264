// Stand-in for BaseRecyclerViewAdapterHelper 3.x (com.chad.library.adapter.base), not served by any registry: only the members Bo calls.
package com.chad.library.adapter.base.viewholder

import android.util.SparseArray
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** A row holder that caches the views it looks up and sets them in chained calls. */
open class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val mViews = SparseArray<View>()

    /**
     * A missing id comes back as null and is also cached, unlike BRVAH 3.x, whose getView throws
     * IllegalStateException for it.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> getView(viewId: Int): T =
        (mViews.get(viewId) ?: itemView.findViewById<T>(viewId).also { mViews.put(viewId, it) }) as T

    open fun setText(viewId: Int, value: CharSequence?): BaseViewHolder = apply {
        getView<TextView>(viewId).text = value
    }

    open fun setImageResource(viewId: Int, imageResId: Int): BaseViewHolder = apply {
        getView<ImageView>(viewId).setImageResource(imageResId)
    }
}

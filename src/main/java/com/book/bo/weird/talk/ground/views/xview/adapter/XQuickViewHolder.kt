/*
 * Wraps one inflated item view and looks each child up by id on every call, so a holder can be
 * used right after inflation with no setup.
 */
package com.book.bo.weird.talk.ground.views.xview.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.IdRes
import com.book.bo.weird.talk.ground.utils.netUrl

/** The views of one CommAdapter item; each setter returns this for chaining. */
class XQuickViewHolder(val itemView: View) {

    fun setText(@IdRes viewId: Int, text: CharSequence?): XQuickViewHolder {
        // An id not found in the item is skipped, here and in the other setters that use a safe
        // call.
        itemView.findViewById<TextView>(viewId)?.text = text
        return this
    }

    /** Loads the image at url into the ImageView viewId. */
    fun setImgNet(@IdRes viewId: Int, url: String?): XQuickViewHolder {
        itemView.findViewById<ImageView>(viewId).netUrl(url ?: "")
        return this
    }

    fun setVisible(@IdRes viewId: Int, visible: Boolean): XQuickViewHolder {
        // Hidden views use GONE, so they take no space in the row.
        itemView.findViewById<View>(viewId)?.visibility = if (visible) View.VISIBLE else View.GONE
        return this
    }

    fun setOnClickListener(@IdRes viewId: Int, listener: View.OnClickListener): XQuickViewHolder {
        itemView.findViewById<View>(viewId)?.setOnClickListener(listener)
        return this
    }

    /** A click on the whole item. */
    fun setOnClickListener(listener: View.OnClickListener): XQuickViewHolder {
        itemView.setOnClickListener(listener)
        return this
    }
}

/*
 * Null-safe BoTofteViewHolder helpers that look up an ImageView by id and load a local path into
 * it through localUrl or videoLocalUrl; a null path becomes an empty string so the loader returns
 * early, and the holder is returned for chaining.
 */
package com.book.bo.weird.talk.ground.utils

import android.widget.ImageView
import com.book.bo.weird.talk.ground.list_views.ls.BoTofteViewHolder

fun BoTofteViewHolder?.setImageLocalUrl(viewId: Int, path: String?): BoTofteViewHolder? {
    val imageView = this?.getView<ImageView>(viewId);
    imageView?.localUrl(if (path == null) "" else path)
    return this
}

fun BoTofteViewHolder?.setVideoLocalUrl(viewId: Int, path: String?): BoTofteViewHolder? {
    val imageView = this?.getView<ImageView>(viewId);
    imageView?.videoLocalUrl(if (path == null) "" else path)
    return this
}

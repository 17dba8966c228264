/*
 * Reports how an image load ended: onSuccess, or onError with its exception.
 */
package com.book.bo.weird.talk.ground.utils

interface ImgLoaderCallback {
    fun onSuccess()

    fun onError(e: Exception)
}

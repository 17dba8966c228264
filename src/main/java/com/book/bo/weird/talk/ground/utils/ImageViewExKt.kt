/*
 * Wraps Coil image loading for ImageViews and a Context. Each loader returns early on an empty
 * string. Otherwise it builds an ImageRequest, using toHttpUrl for network URLs and File for local
 * paths, and enqueues it on the loader from Coil.imageLoader, so results arrive later and
 * asynchronously. Where a listener is attached, errors (wrapped in Exception) and successes go to
 * an optional ImgLoaderCallback. The ImageView receivers are nullable, and a null view does
 * nothing; computeImgSize reports intrinsic dimensions, and getImageFromCache reads ACache with a
 * transparent fallback.
 */
package com.book.bo.weird.talk.ground.utils

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.Log
import android.util.Size
import android.widget.ImageView
import coil.Coil
import coil.request.ImageRequest
import coil.request.ImageResult
import okhttp3.HttpUrl.Companion.toHttpUrl
import java.io.File

/**
 * 描述 : 有时需要网络图片的大小，可以使用这种
 */
fun Context.computeImgSize(url: String,callback:((Size)->Unit)?=null) {
    // An empty url returns without invoking callback, so a caller waiting on it gets no answer.
    if (url.isEmpty()) {
        return
    }

    // toHttpUrl throws IllegalArgumentException for a string that is not a valid http or https
    // URL, before anything is enqueued; the callback then never runs.
    val request = ImageRequest.Builder(this)
        .data(url.toHttpUrl())
        .target(
            onStart = {
            },
            onSuccess = { result ->
                // Handle the successful result.
                val w = result.intrinsicWidth
                val h = result.intrinsicHeight
                callback?.invoke(Size(w,h))
            },
            onError = { error ->
                // Handle the error drawable.
                callback?.invoke(Size(0,0))
            }
        )
        .build()
    // enqueue returns at once; callback is invoked later with the decoded drawable's intrinsic
    // size, or Size(0,0) on error, so a zero width signals failure.
    val imageLoader = Coil.imageLoader(this)
    imageLoader.enqueue(request)
}

/**
 * 描述 : 获取缓存的图片
 */
fun getImageFromCache(url:String): Drawable {
    // A cache miss returns a transparent ColorDrawable instead of null, so callers can set the
    // result directly on a view.
    val drawable = ACache.get().getDrawable(url)
    return drawable ?: ColorDrawable(Color.TRANSPARENT)
}

/**
 * 描述 : 加载图片
 */
fun ImageView?.localUrl(url:String,callback: ImgLoaderCallback?=null) {
    // An empty path skips both the load and the callback, and the view keeps whatever it showed
    // before.
    if (url.isEmpty()) {
        return
    }
    // Every non-empty path is logged under the tag convertItem, including when the receiver is
    // null.
    Log.d("convertItem","item.path "+url)
    // A null receiver makes the call a no-op, so callers can chain off nullable view lookups.
    if (this != null) {
        val request =
            ImageRequest.Builder(context).data(
                File(url)
            ).target(this)
        request.listener(object : ImageRequest.Listener {
            override fun onStart(request: ImageRequest) {

            }

            override fun onError(request: ImageRequest, throwable: Throwable) {
                // The Throwable from Coil is wrapped, so callback receivers always see an
                // Exception whose cause is the original error.
                callback?.onError(Exception(throwable))
            }

            override fun onSuccess(request: ImageRequest, metadata: ImageResult.Metadata) {
                callback?.onSuccess()
            }

            override fun onCancel(request: ImageRequest) {

            }

        })



        Coil.imageLoader(context).enqueue(request.build())
    }
}

fun ImageView?.netUrl(url: String, placeHolder: Int, callback: ImgLoaderCallback?=null) {
    if (url.isEmpty()) {
        // Unlike the other overloads, an empty url still shows placeHolder, so reused views don't
        // keep a stale image.
        this?.setImageResource(placeHolder)
        return
    }
    if (this != null) {
        val request =
            ImageRequest.Builder(context).data(url.toHttpUrl()).target(this)
        // The placeholder shows while the request is in flight.
        request.placeholder(placeHolder)
        request.listener(object : ImageRequest.Listener {
            override fun onStart(request: ImageRequest) {

            }

            override fun onError(request: ImageRequest, throwable: Throwable) {
                callback?.onError(Exception(throwable))
            }

            override fun onSuccess(request: ImageRequest, metadata: ImageResult.Metadata) {
                callback?.onSuccess()
            }

            override fun onCancel(request: ImageRequest) {

            }

        })

        Coil.imageLoader(context).enqueue(request.build())
    }
}

/**
 * Same as the placeholder overload, except that an empty url leaves the view untouched and errors
 * are printed and logged before callback runs.
 */
fun ImageView?.netUrl(url: String, callback: ImgLoaderCallback?=null) {
    if (url.isEmpty()) {
        return
    }
    if (this != null) {
        val request =
            ImageRequest.Builder(context).data(url.toHttpUrl()).target(this)
        request.listener(object : ImageRequest.Listener {
            override fun onStart(request: ImageRequest) {

            }

            override fun onError(request: ImageRequest, throwable: Throwable) {
                throwable.printStackTrace()
                Log.d("netUrl","netUrl: \n "+Unit)
                callback?.onError(Exception(throwable))
            }

            override fun onSuccess(request: ImageRequest, metadata: ImageResult.Metadata) {
                callback?.onSuccess()
            }

            override fun onCancel(request: ImageRequest) {

            }

        })



        Coil.imageLoader(context).enqueue(request.build())
    }
}

/**
 * Loads the same way as netUrl without a placeholder, but reports errors to callback only, with no
 * printing or logging.
 */
fun ImageView?.netUrlNor(url: String, callback: ImgLoaderCallback?=null) {
    if (url.isEmpty()) {
        return
    }
    if (this != null) {
        val request =
            ImageRequest.Builder(context).data(url.toHttpUrl()).target(this)
        request.listener(object : ImageRequest.Listener {
            override fun onStart(request: ImageRequest) {

            }

            override fun onError(request: ImageRequest, throwable: Throwable) {
                callback?.onError(Exception(throwable))
            }

            override fun onSuccess(request: ImageRequest, metadata: ImageResult.Metadata) {
                callback?.onSuccess()
            }

            override fun onCancel(request: ImageRequest) {

            }

        })



        Coil.imageLoader(context).enqueue(request.build())
    }
}

/**
 * No listener is attached, so the caller is never told whether the load succeeded.
 */
fun ImageView?.netVideoUrl(url: String) {
    if (url.isEmpty()) {
        return
    }
    if (this != null) {


        Coil.imageLoader(context).enqueue(
            ImageRequest.Builder(context)
                .data(url.toHttpUrl()) // 请求视频的url
                .target(this)
                .build()
        )
    }
}

fun onCacheImg(url: String) {

}

/**
 * Loads a local file path the same way as localUrl, without the debug log.
 */
fun ImageView?.videoLocalUrl(url: String, callback: ImgLoaderCallback?=null) {
    if (url.isEmpty()) {
        return
    }
    if (this != null) {
        val request =
            ImageRequest.Builder(context).data(
                File(url)
            ).target(this)
        request.listener(object : ImageRequest.Listener {
            override fun onStart(request: ImageRequest) {

            }

            override fun onError(request: ImageRequest, throwable: Throwable) {
                callback?.onError(Exception(throwable))
            }

            override fun onSuccess(request: ImageRequest, metadata: ImageResult.Metadata) {
                callback?.onSuccess()
            }

            override fun onCancel(request: ImageRequest) {

            }

        })



        Coil.imageLoader(context).enqueue(request.build())
    }
}

/*
 * Opens URLs either in an external browser or in the in-app WebViewActivity. safeUri normalises
 * input, and both entry points reject URLs it cannot turn into a non-empty Uri, with a toast.
 * openBrowser falls back to toWeb when no external activity can be started.
 */
package com.book.bo.weird.talk.aid

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LogUtils
import com.book.bo.weird.talk.R
import com.book.bo.weird.talk.bo.Bo
import com.book.bo.weird.talk.ground.utils.ToastView
import com.book.bo.weird.talk.web.WebViewActivity

object H5Helper {
    private const val TAG = "WebHelper"

    private fun safeUri(url: String): Uri? {
        return runCatching {
            Uri.parse(url)
                .run {
                    if (scheme.isNullOrBlank()) Uri.parse("https://$url") else this
                }
        }.onFailure { LogUtils.eTag(TAG, it) }.getOrNull()
    }

    private fun toastUrlError() {
        ToastView.toastInfo(
            Bo.context,
            Bo.context.getString(R.string.bo_str_url_error_and_retry_hint)
        )
    }

    fun openBrowser(mContext: Context, url: String) {
        with(safeUri(url)?.toString()) {
            if (isNullOrEmpty()) {
                LogUtils.wTag(TAG, "webEvent url is invalid , url = $url")
                toastUrlError()
                return
            }
        }
        // A failure here, such as no activity able to handle the intent, is caught. The raw url
        // must start with "http" for the WebView fallback, so a scheme-less url gets the toast
        // instead.
        runCatching { //跳转
            Intent(Intent.ACTION_VIEW, safeUri(url)).run {
                addCategory(Intent.CATEGORY_BROWSABLE)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                mContext.startActivity(this)
            }
        }.onFailure {
            LogUtils.eTag(TAG, it)
            if (url.startsWith("http", true)) {
                toWeb(mContext, url)
            } else {
                toastUrlError()
            }
        }
    }


    fun toWeb(mContext: Context, url: String) {

        with(safeUri(url)?.toString()) {
            if (isNullOrEmpty()) {
                LogUtils.wTag(TAG, "webEvent url is invalid , url = $url")
                toastUrlError()
                return
            }
        }

        runCatching {

            // The raw url is passed on, not the normalised one from safeUri.
            WebViewActivity.entry(mContext, AppUtils.getAppName(), url = url)

        }.onFailure { LogUtils.eTag(TAG, it) }.onFailure { toastUrlError() }

    }

}

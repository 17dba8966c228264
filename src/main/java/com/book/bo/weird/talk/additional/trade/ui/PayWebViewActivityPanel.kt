/*
 * Shows a WebView pay page in its own activity and returns the outcome to the starter through
 * setResult. The JavaScript bridge and both back paths all end in onResult, which sets RESULT_OK
 * with one boolean extra and finishes. createIntent builds the start intent. onCreate reads its
 * extras, may halve the frame width, wires the bridge and the link handling, and then loads the
 * page. onDestroy releases the WebView.
 */
package com.book.bo.weird.talk.additional.trade.ui

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.book.bo.weird.talk.R
import com.book.bo.weird.talk.bo.Bo
import com.book.bo.weird.talk.ground.ui_ground.activity.StartsActivity
import com.book.bo.weird.talk.ground.utils.ToastView

/**
 * Opens a pay page (url, loaded with the order's referer) under the channel name payType. The page
 * reports the payment by calling BoPay.payResult(true|false) from JavaScript, which closes this
 * screen with the extra "PayWebViewResult"; leaving by back or close sets "PAY_WEB_VIEW_BACK".
 * Links to other apps (wallets) open those apps.
 */
class PayWebViewActivityPanel : StartsActivity() {

    companion object {
        @JvmStatic
        fun createIntent(context: Context, referer: String, payType: String, url: String, isHalfWidth: Boolean): Intent =
            Intent(context, PayWebViewActivityPanel::class.java)
                .putExtra("referer", referer)
                .putExtra("payType", payType)
                .putExtra("url", url)
                .putExtra("isHalfWidth", isHalfWidth)
    }

    private var mWebView: WebView? = null

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.bo_pay_web_view_panel)
        // With isHalfWidth, the frame is set to half the screen width, e.g. 540 px on a 1080 px
        // screen; otherwise the layout's own width stands.
        if (intent.getBooleanExtra("isHalfWidth", false)) {
            findViewById<View>(R.id.mPayWebFrame).apply { layoutParams = layoutParams.also { it.width = Bo.onScreenWidth() / 2 } }
        }
        findViewById<TextView>(R.id.mTitle).text = intent.getStringExtra("payType") ?: ""
        // The title bar's back button always ends the page as a back, never as a payment result,
        // even when the page has history.
        findViewById<View>(R.id.mBack).setOnClickListener { onResult("PAY_WEB_VIEW_BACK", true) }
        mWebView = findViewById<WebView>(R.id.mWebView).apply {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            // The bridge is registered before loadUrl, so the first page loaded can already call
            // BoPay.payResult.
            addJavascriptInterface(PayJs(), "BoPay")
            webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                    // http and https links keep loading inside the WebView. Any other scheme, such
                    // as a wallet app link, goes to the system as ACTION_VIEW, and returning true
                    // stops the WebView from loading it.
                    if (request.url.scheme == "http" || request.url.scheme == "https") return false
                    try {
                        startActivity(Intent(Intent.ACTION_VIEW, request.url))
                    } catch (e: ActivityNotFoundException) {
                        // When no installed app can open the link, a localized hint toast is shown
                        // and the pay page stays open.
                        ToastView.toastInfo(this@PayWebViewActivityPanel, Bo.languageContext().getString(R.string.bo_str_url_error_and_retry_hint))
                    }
                    return true
                }
            }
            val referer = intent.getStringExtra("referer") ?: ""
            // A Referer header is sent only when one was given; an empty referer loads the URL
            // with no extra headers.
            loadUrl(intent.getStringExtra("url") ?: "", if (referer.isEmpty()) emptyMap() else mapOf("Referer" to referer))
        }
    }

    private fun onResult(key: String, value: Boolean) {
        // The result code is always RESULT_OK, so the starter tells outcomes apart by which extra
        // is present, e.g. PayWebViewResult=false for a failed payment.
        setResult(RESULT_OK, Intent().putExtra(key, value))
        finish()
    }

    override fun onBackPressedSupport() {
        // Back first steps through the page's history; only on the first page does it leave,
        // reporting PAY_WEB_VIEW_BACK.
        if (mWebView?.canGoBack() == true) mWebView?.goBack() else onResult("PAY_WEB_VIEW_BACK", true)
    }

    override fun onDestroy() {
        // The WebView is destroyed and the field cleared before super.onDestroy, so later
        // mWebView?. calls do nothing.
        mWebView?.destroy()
        mWebView = null
        super.onDestroy()
    }

    inner class PayJs {
        @JavascriptInterface
        fun payResult(success: Boolean) {
            // Bridge methods run on a WebView background thread, so setting the result and
            // finishing are posted to the UI thread.
            runOnUiThread { onResult("PayWebViewResult", success) }
        }
    }
}

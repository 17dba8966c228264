/*
 * A full-size panel that loads mUrl in a WebView with JavaScript and DOM storage on, and removes
 * itself when the back view is tapped. setWebUrl may come before or after the panel is built:
 * before, initView loads the stored url; after, the existing WebView loads it at once. onRemove
 * destroys the WebView and drops the reference, so a later setWebUrl only stores the url.
 */
package com.book.bo.weird.talk.web.view_holder

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import com.book.bo.weird.talk.R
import com.book.bo.weird.talk.ground.views.abs_view_panel.AbsViewPanel

/**
 * Shows an agreement page (policy, service terms) over the panel it is added to; back closes it.
 */
class UserDealPanel(context: Context, mParentView: ViewGroup) : AbsViewPanel(context, mParentView) {
    private var mUrl = ""
    private var mWebView: WebView? = null

    override fun getLayoutId(): Int = R.layout.bo_user_deal_panel

    fun setWebUrl(url: String): UserDealPanel {
        mUrl = url
        mWebView?.loadUrl(url)
        return this
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initView() {
        mContentView?.findViewById<View>(R.id.cs_page_back)?.setOnClickListener { removeFromParent() }
        mWebView = mContentView?.findViewById<WebView>(R.id.mWebView)?.apply {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            webViewClient = WebViewClient()
            loadUrl(mUrl)
        }
    }

    override fun layoutParams(): FrameLayout.LayoutParams =
        FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

    override fun onRemove() {
        super.onRemove()
        mWebView?.destroy()
        mWebView = null
    }
}

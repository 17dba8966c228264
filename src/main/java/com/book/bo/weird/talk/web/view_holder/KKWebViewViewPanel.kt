/*
 * A panel that loads url into a WebView with JavaScript and DOM storage on, under a bar that shows
 * the two titles and a close button. The fields are read only when initView and layoutParams run,
 * so changing them afterwards has no effect on a panel already shown. The panel is centred and
 * always full height, and is either half the screen wide or full width. The WebView is destroyed
 * when the owning lifecycle reaches ON_DESTROY.
 */
package com.book.bo.weird.talk.web.view_holder

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.book.bo.weird.talk.R
import com.book.bo.weird.talk.bo.Bo
import com.book.bo.weird.talk.ground.views.abs_view_panel.AbsViewPanel

/**
 * The web page of WebViewActivity: url under a bar with leftTitle and rightTitle, half the screen
 * wide when halfWidth. Set them before addToParent; close removes the panel.
 */
class KKWebViewViewPanel(context: Context, mParentView: ViewGroup) : AbsViewPanel(context, mParentView) {
    var url: String = ""
    var rightTitle: String = ""
    var leftTitle: String = ""
    var halfWidth: Boolean = false
    private var mWebView: WebView? = null

    override fun getLayoutId(): Int = R.layout.bo_kk_web_view_panel

    @SuppressLint("SetJavaScriptEnabled")
    override fun initView() {
        mContentView?.findViewById<TextView>(R.id.mLeftTitle)?.text = leftTitle
        mContentView?.findViewById<TextView>(R.id.mRightTitle)?.text = rightTitle
        mContentView?.findViewById<View>(R.id.iv_close)?.setOnClickListener { removeFromParent() }
        mWebView = mContentView?.findViewById<WebView>(R.id.mWebView)?.apply {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            webViewClient = WebViewClient()
            // Qualified because WebView has its own url property, which would otherwise be read
            // here.
            loadUrl(this@KKWebViewViewPanel.url)
        }
    }

    override fun layoutParams(): FrameLayout.LayoutParams = FrameLayout.LayoutParams(
        if (halfWidth) Bo.onScreenWidth() / 2 else ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER
    )

    override fun onStateChanged(owner: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_DESTROY) mWebView?.destroy()
    }
}

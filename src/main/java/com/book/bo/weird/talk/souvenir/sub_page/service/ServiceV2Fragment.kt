/*
 * A pager tab that shows its localized title and loads the service page into a WebView, passing
 * the current locale as a language parameter. The URL comes from BoPath.serviceIdeal, built from
 * that map. JavaScript is enabled, and a plain WebViewClient keeps links inside the WebView
 * instead of handing them to a browser. pageId, title and icon describe the tab to the frame that
 * hosts it.
 */
package com.book.bo.weird.talk.souvenir.sub_page.service

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.book.bo.weird.talk.R
import com.book.bo.weird.talk.bo.Bo
import com.book.bo.weird.talk.ground.bo_keel.BoPath
import com.book.bo.weird.talk.ground.ui_ground.fragment.BoFragment
import com.book.bo.weird.talk.souvenir.sub_page.PresentPackSubPageIdeal

/** The service tab: the game's service page (/service.html) under its title. */
class ServiceV2Fragment : BoFragment(), PresentPackSubPageIdeal {
    companion object {
        fun newInstance() = ServiceV2Fragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSuperBackPressedSupport = false
    }

    override fun getLayoutId(): Int = R.layout.bo_service_v2_fragment

    @SuppressLint("SetJavaScriptEnabled")
    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        view.findViewById<TextView>(R.id.mTitle).text = Bo.languageContext().getString(title())
        val web = view.findViewById<WebView>(R.id.mWebView)
        web.settings.javaScriptEnabled = true
        web.webViewClient = WebViewClient()
        web.loadUrl(BoPath.serviceIdeal(mapOf("language" to Bo.locale().toString())))
    }

    override fun onRootView(): View = requireView()

    /**
     * 1 shl 1 is 2, a different bit from the exchange tab's 8.
     */
    override fun pageId(): Int = 1 shl 1

    override fun title(): Int = R.string.bo_gift_floating_service

    override fun icon(): Int = R.drawable.bo_gift_floating_service
}

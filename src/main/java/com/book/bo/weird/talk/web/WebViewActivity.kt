/*
 * Shows a web panel inside this activity, with the URL, the two titles and the width passed as
 * intent extras. createIntent writes the extras and onCreate reads them back by the same keys, so
 * a key has to change in both places. The activity is the panel's parent: the panel attaches
 * itself in onCreate, and removeAllFromParent closes the activity. A tap on mFrame also finishes
 * it, and back presses can be held back by the panel.
 */
package com.book.bo.weird.talk.web

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.book.bo.weird.talk.R
import com.book.bo.weird.talk.ground.ui_ground.activity.StartsActivity
import com.book.bo.weird.talk.ground.utils.PageHook
import com.book.bo.weird.talk.ground.utils.PageHookImpl
import com.book.bo.weird.talk.ground.views.abs_view_panel.ViewPanelProxy
import com.book.bo.weird.talk.ground.views.abs_view_panel.ViewPanelRootView
import com.book.bo.weird.talk.web.view_holder.KKWebViewViewPanel

class WebViewActivity: StartsActivity(), ViewPanelProxy, PageHook by PageHookImpl(listOf("user_out_of_token")) {


    companion object {
        @JvmStatic
        fun createIntent(
            mContext: Context,
            leftTitle:String = "",
            rightTitle: String = "",
            isHalfWidth:Boolean = false,
            url: String = ""
        ): Intent {
            // All four extras are always written, so onCreate's defaults only apply to intents
            // built without this method.
            val intent = Intent(mContext, WebViewActivity::class.java)
            intent.putExtra("leftTitle",leftTitle)
            intent.putExtra("rightTitle",rightTitle)
            intent.putExtra("url",url)
            intent.putExtra("isHalfWidth",isHalfWidth)
            return intent
        }

        @JvmStatic
        fun entry(
            mContext: Context,
            leftTitle:String = "",
            rightTitle: String = "",
            url: String = ""
        ) {
            // entry() always opens at full width. NEW_TASK lets it start from a non-Activity context
            // (not for entryForResult: a result cannot come back across tasks).
            mContext.startActivity(createIntent(mContext,leftTitle ,rightTitle,false , url).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }


        @JvmStatic
        fun entryForResult(
            mActivity: Activity,
            leftTitle:String = "",
            rightTitle: String = "",
            isHalfWidth: Boolean = false,
            url: String = "",
            requestCode: Int
        ) {
            val intent = createIntent(mActivity,leftTitle ,rightTitle, isHalfWidth ,url)
            intent.putExtra("isHalfWidth",isHalfWidth)
            // The result comes back to mActivity's onActivityResult under requestCode.
            mActivity.startActivityForResult(intent, requestCode)
        }
    }


    private var mRootContainer: ViewPanelRootView? = null
    private var mWebPanel: KKWebViewViewPanel? = null


    override fun onBackPressedSupport() {
        // While the last panel's content has an mPreView, back is swallowed here and the activity
        // stays open.
        if(mRootContainer?.lastViewHolderContentView?.mPreView != null) return
        super.onBackPressedSupport()
    }

    @SuppressLint("ClickableViewAccessibility", "SetJavaScriptEnabled") override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.bo_july_web_view_frame)
        mRootContainer = findViewById<ViewPanelRootView>(R.id.mRootContainerFrame)
        // The panel exists only if the root view is found; otherwise every later mWebPanel?. call
        // does nothing.
        mRootContainer?. let {
            mWebPanel = KKWebViewViewPanel(this , it)
        }
        // Missing extras fall back to "" and false, so a page can open with an empty URL.
        mWebPanel?. url = intent.getStringExtra("url") ?: ""
        mWebPanel?. rightTitle = intent.getStringExtra("rightTitle") ?: ""
        mWebPanel?.leftTitle = intent.getStringExtra("leftTitle") ?: ""
        mWebPanel?.halfWidth = intent.getBooleanExtra("isHalfWidth" , false)
        // The URL, titles and width are set before addToParent, so the panel has them when it
        // attaches.
        mWebPanel?. addToParent(this)
        findViewById<View>(R.id.mFrame).setOnClickListener{ finish() }
    }

    /**
     * Removing the panel from its parent means closing the whole activity.
     */
    override fun removeAllFromParent() { finish() }

}

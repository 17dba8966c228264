/*
 * Shows a centered popup whose body is a stack of view panels inside mUContainer, starting with an
 * IdentifyTipsHolder panel pushed in onCreate. The back key pops the top panel while an earlier
 * panel sits beneath it, and otherwise falls through to the popup's normal back handling. On
 * dismissal the popup calls hideSysUI on its context and copies the tips panel's agreement state
 * into isAgree for callers. The proxy overrides forward to the ViewPanelProxy defaults, and
 * removeAllFromParent also dismisses the popup.
 */
package com.book.bo.weird.talk.identify

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.book.bo.weird.talk.R
import com.book.bo.weird.talk.bo.Bo
import com.book.bo.weird.talk.ground.utils.hideSysUI
import com.book.bo.weird.talk.ground.views.abs_view_panel.ViewPanelProxy
import com.book.bo.weird.talk.ground.views.abs_view_panel.ViewPanelRootView
import com.book.bo.weird.talk.ground.views.abs_view_panel.ViewPanelView
import com.book.bo.weird.talk.identify.view_panel.IdentifyTipsHolder
import com.lxj.xpopup.core.CenterPopupView

class AuthAlertDialog(context: Context) : CenterPopupView(context), ViewPanelProxy {
    override fun getImplLayoutId(): Int {
        return R.layout.bo_login_alert_dialog
    }

    override fun getMaxWidth(): Int {
        // In landscape the popup is capped at 60% of the screen width, so a 2000 px wide screen
        // gives 1200 px; in portrait it may span the full width.
        return if (Bo.gameScreenIsLandscape()) (Bo.onScreenWidth() * 0.6f).toInt()
        else Bo.onScreenWidth()
    }

    private var mUContainer: ViewPanelRootView? = null
    private var mTips: IdentifyTipsHolder? = null

    override fun onBackPressed(): Boolean {
        mUContainer?.getLastViewHolderContentView()?.let {
            // A previous panel exists: pop the current one instead of closing the dialog
            if (it.mPreView != null) {
                it.mCurrentProxy?.removeFromParent()
                return true
            }
        }
        return super.onBackPressed()
    }

    override fun onCreate() {
        super.onCreate()
        mUContainer = findViewById(R.id.mUContainer)
        mUContainer?.run {
            mTips = IdentifyTipsHolder(this@AuthAlertDialog.context, this)
            addViewHolder(this@AuthAlertDialog, mTips!!)
        }
    }

    /**
     * This is written only in onDismiss, so it stays false until the popup has been dismissed.
     */
    var isAgree = false
    override fun onDismiss() {
        super.onDismiss()
        context.hideSysUI()
        // If the layout has no mUContainer, mTips is never created and this falls back to false.
        isAgree = mTips?.isAgree() ?: false
    }

    override fun removeFromParent() {
        super<ViewPanelProxy>.removeFromParent()
    }

    override fun removeAllFromParent() {
        super<ViewPanelProxy>.removeAllFromParent()
        // Clearing the whole panel stack leaves nothing to show, so the popup closes with it.
        dismiss()
    }

    override fun onReViews() {
        super<ViewPanelProxy>.onReViews()
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        super<ViewPanelProxy>.onStateChanged(source, event)

    }

    override fun addToParent(view: ViewPanelView?) {
        super<ViewPanelProxy>.addToParent(view)
    }

    override fun addToParent(proxy: ViewPanelProxy?) {
        super<ViewPanelProxy>.addToParent(proxy)
    }

}

/*
 * Runs a payment flow in its own activity. entry() puts a PayParam into the launch intent, and
 * onCreate reads it back and attaches a PaymentViewPanel to the root container. The activity
 * finishes when the panel removes itself, when the outer zone is tapped, or when the page hook
 * reports "user_out_of_token", which opens the auth screen first. When destroyed, it tells Bo that
 * paying has ended.
 */
package com.book.bo.weird.talk.pay

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.book.bo.weird.talk.R
import com.book.bo.weird.talk.bo.Bo
import com.book.bo.weird.talk.ground.bo_shape.deal_param.PayParam
import com.book.bo.weird.talk.ground.ui_ground.activity.StartsActivity
import com.book.bo.weird.talk.ground.utils.PageHook
import com.book.bo.weird.talk.ground.utils.PageHookImpl
import com.book.bo.weird.talk.ground.views.abs_view_panel.ViewPanelProxy
import com.book.bo.weird.talk.ground.views.abs_view_panel.ViewPanelRootView
import com.book.bo.weird.talk.identify.AuthActivity
import com.book.bo.weird.talk.pay.view_panel.PaymentViewPanel
import kotlin.jvm.JvmStatic

class PaymentActivity: StartsActivity() , ViewPanelProxy, PageHook by PageHookImpl(listOf("user_out_of_token")) {

    companion object {
        @JvmStatic
        fun entry(mActivity: Activity , mParam: PayParam) {
            val intent = Intent(mActivity , PaymentActivity::class.java)
            intent.putExtra("mParam" , mParam)
            mActivity.startActivity(intent)
        }
    }

    private var mRootContainer: ViewPanelRootView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        withPage(this)

        setContentView(R.layout.bo_july_pay_activity_frame)

        // The cast throws if the activity starts without a PayParam under "mParam"; entry() is the
        // path that supplies one.
        val param = intent.getSerializableExtra("mParam") as PayParam

        mRootContainer = findViewById(R.id.mPayingContainer)

        mRootContainer?.let {
            PaymentViewPanel(this , it).apply {
                setParam(param)
            }.addToParent(this)
        }

        // mPayingZone acts as a dismiss area, so a tap there closes the whole payment flow.
        findViewById<View>(R.id.mPayingZone).setOnClickListener {
            finish()
        }
    }

    /**
     * The panel calls this to close itself, and that takes the whole activity down with it.
     */
    override fun removeAllFromParent() {
        finish()
    }

    override fun onPageHookAction(action: String) {
        if (action == "user_out_of_token") {
            AuthActivity.outTokenEntry(this)
            finish()
        }
    }

    override fun onBackPressedSupport() {
        // While the top content view has an mPreView, back presses are ignored here rather than
        // passed on.
        if (mRootContainer?.lastViewHolderContentView?.mPreView != null) return

        super.onBackPressedSupport()
    }

    override fun onDestroy() {
        super.onDestroy()
        Bo.onPaying().payingEnd()
    }

}

/*
 * A pager tab that builds the exchange-order panel into its container in onInitView and starts the
 * panel's first load only in lazyInit, when the tab is first shown. The panel reports the
 * apply-order text back through mApplyOrderText, which writes it into the view under the table.
 * pageId, title and icon describe the tab to the frame that hosts it.
 */
package com.book.bo.weird.talk.souvenir.sub_page.charge

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.book.bo.weird.talk.R
import com.book.bo.weird.talk.bo.Bo
import com.book.bo.weird.talk.ground.ui_ground.fragment.BoFragment
import com.book.bo.weird.talk.ground.views.abs_view_panel.ViewPanelView
import com.book.bo.weird.talk.souvenir.sub_page.PresentPackSubPageIdeal
import com.book.bo.weird.talk.souvenir.sub_page.charge.viewholder.StoreExChangeV3ViewPanel

/**
 * The store exchange tab: the table of exchange orders (StoreExChangeV3ViewPanel) under its title,
 * with the server's apply-order text below.
 */
class StoreExChangeV2Fragment : BoFragment(), PresentPackSubPageIdeal {
    companion object {
        fun newInstance() = StoreExChangeV2Fragment()
    }

    private var mPanel: StoreExChangeV3ViewPanel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSuperBackPressedSupport = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // The pager reuses this instance, which then loads again.
        loaded = false
    }

    override fun getLayoutId(): Int = R.layout.bo_store_exchange_v2_fragment

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        view.findViewById<TextView>(R.id.mTitle).text = Bo.languageContext().getString(title())
        val applyOrder = view.findViewById<TextView>(R.id.mApplyOrder)
        mPanel = StoreExChangeV3ViewPanel(_mActivity, view.findViewById(R.id.mContainer)).apply {
            // Assigned before addToParent, so the callback is in place before the panel is
            // attached.
            mApplyOrderText = { applyOrder.text = it }
            addToParent(null as ViewPanelView?)
        }
    }

    override fun lazyInit() {
        super.lazyInit()
        mPanel?.onFirstLoading()
    }

    override fun onRootView(): View = requireView()

    /**
     * 1 shl 3 is 8; the service tab uses 1 shl 1, which is 2, so each tab has its own bit.
     */
    override fun pageId(): Int = 1 shl 3

    override fun title(): Int = R.string.bo_gift_floating_store_exchange

    override fun icon(): Int = R.drawable.bo_gift_floating_store_exchange
}

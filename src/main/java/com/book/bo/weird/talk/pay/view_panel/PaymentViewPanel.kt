/*
 * Shows a payment panel that loads the pay channels for the current PayParam, lets the user pick
 * one and optionally a voucher, and then passes the updated param to PayAid to pay. setParam must
 * be called before initView, because initView reads mParam for the analytics event, the order text
 * and the channel request. PayAid supplies the channel list and, after setPayResultListener, calls
 * back into this panel: onShowDialog toggles a waiting overlay, and onResult reports to Bo's pay
 * listener and finishes the host Activity. mCurrentPos is the selection state shared by the
 * adapter, toPay, updateVouchers and the voucher popup. When PayAid.isImmediacyToPay is set, the
 * channel list is skipped and payment starts at once.
 */
package com.book.bo.weird.talk.pay.view_panel

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import com.blankj.utilcode.util.GsonUtils
import com.book.bo.weird.talk.R
import com.book.bo.weird.talk.additional.analytics.AnalyticsEventUtil
import com.book.bo.weird.talk.additional.trade.PayAid
import com.book.bo.weird.talk.additional.trade.model.AndroidPayShapeListItem
import com.book.bo.weird.talk.bo.Bo
import com.book.bo.weird.talk.ground.bo_keel.BoPath
import com.book.bo.weird.talk.ground.bo_shape.deal_param.PayParam
import com.book.bo.weird.talk.ground.pay.OnPayListener
import com.book.bo.weird.talk.ground.pay.PayShape
import com.book.bo.weird.talk.ground.utils.JssSpannableString
import com.book.bo.weird.talk.ground.utils.ToastView
import com.book.bo.weird.talk.ground.utils.goneAlphaAnimation
import com.book.bo.weird.talk.ground.utils.hideSysUI
import com.book.bo.weird.talk.ground.utils.listview_adapter.CommonListviewAdapter
import com.book.bo.weird.talk.ground.utils.listview_adapter.ListviewViewHolder
import com.book.bo.weird.talk.ground.utils.netUrl
import com.book.bo.weird.talk.ground.utils.visibleAlphaAnimation
import com.book.bo.weird.talk.ground.views.abs_view_panel.AbsViewPanel
import com.book.bo.weird.talk.ground.views.abs_view_panel.ViewPanelView
import com.book.bo.weird.talk.ground.views.loading_layout.LoadingLayout
import com.book.bo.weird.talk.pay.pop.VouchersListPop
import com.book.bo.weird.talk.web.WebViewActivity
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.SimpleCallback

/**
 * Implements three listener interfaces so one instance handles button clicks, row taps and PayAid
 * results.
 */
class PaymentViewPanel(
    context: Context,
    mParentView: ViewGroup,
) : AbsViewPanel(context, mParentView), View.OnClickListener, AdapterView.OnItemClickListener, OnPayListener {

    private var mLoading: LoadingLayout? = null
    private var mListView: ListView? = null
    private var mListViewAdapter: CommonListviewAdapter<PayShape>? = null
    /**
     * Backing list handed to the adapter; it is cleared and refilled in place so the adapter keeps
     * seeing the same list.
     */
    private val mDataLs = mutableListOf<PayShape>()
    /**
     * Index into mDataLs of the chosen channel. It starts at 0, so the first row is preselected
     * once data arrives. Every reader checks it against mDataLs.size because the list may still be
     * empty.
     */
    private var mCurrentPos: Int = 0
    /**
     * Filled by setParam; toPay writes payType and vouchersId into it before it is handed to
     * PayAid.
     */
    private var mParam: PayParam? = null
    private var tabMode: TextView? = null
    private var mPayDialog: FrameLayout? = null
    private var mPayOrder: TextView? = null
    private var mPayResult: ActivityResultLauncher<Intent>? = null
    /**
     * Non-null only while the voucher popup is open, which stops a second popup from being opened.
     */
    private var mListPop: VouchersListPop? = null

    override fun getLayoutId(): Int {
        return R.layout.bo_july_paying_view_holder
    }

    override fun initView() {
        AnalyticsEventUtil.instance.clickPayDialog(mParam?.money ?: "")
        // Resets PayAid before this panel registers itself as its result listener.
        PayAid.instance.onDestroy()
        PayAid.instance.setPayResultListener(this)
        mLoading = mContentView?.findViewById(R.id.mLoading)
        tabMode = mContentView?.findViewById(R.id.tabMode)
        mPayDialog = mContentView?.findViewById(R.id.mPayDialog)
        mPayOrder = mContentView?.findViewById(R.id.pay_order_tv)
        // Tapping the panel root closes the panel; views with their own click listener handle
        // their own taps.
        mContentView?.setOnClickListener { removeFromParent() }
        tabMode?.text = Bo.getConfigurator().gameBackground?.companyInformation ?: ""
        // With info "Gems", no ext and money 9.99, the text reads Gems, a tab, then $9.99, and the
        // first occurrence of 9.99 is made bold.
        val money = mParam?.money.toString()
        mPayOrder?.text = JssSpannableString(
            mContext,
            "${mParam?.info}\t${mParam?.ext ?: UNIT}$money"
        ).first(money).bold()
        mListView = mContentView?.findViewById(R.id.mListView)
        mListViewAdapter = object : CommonListviewAdapter<PayShape>(
            mContext,
            R.layout.bo_july_paying_view_holder_list_item,
            mDataLs
        ) {
            // Only NorPayShapeListItem rows are filled in. The check box is selected on the row
            // whose position equals mCurrentPos, so any change to the selection needs
            // notifyDataSetChanged.
            override fun convert(viewHolder: ListviewViewHolder?, item: PayShape, position: Int) {
                if (item is PayShape.NorPayShapeListItem) {
                    // The "gopay" key uses a bundled icon; any other value is loaded as an image
                    // URL.
                    if ("gopay" == item.payImg) {
                        viewHolder?.setImageResource(R.id.img7, R.drawable.bo_google_icon)
                    } else {
                        viewHolder?.setImageByNorUrl(R.id.img7, item.payImg)
                    }
                    viewHolder?.setText(R.id.title, item.payName)
                        ?.setViewSelected(R.id.cb_pay_check, mCurrentPos == position)
                }
            }
        }
        mListView?.adapter = mListViewAdapter
        mListView?.onItemClickListener = this
        // onClick tells these views apart by id.
        intArrayOf(
            R.id.iv_close,
            R.id.pay_btn,
            R.id.july_pay_tip,
            R.id.mContactSever,
            R.id.mVouchersDropPop,
        ).forEach {
            mContentView?.findViewById<View>(it)?.setOnClickListener(this)
        }
        // Retry repeats the same request from the error state.
        mLoading?.setRetryListener { getPayListChannel() }
        getPayListChannel()
    }

    private fun showPayDialog() {
        mPayDialog?.visibleAlphaAnimation()
    }

    private fun hidePayDialog() {
        mPayDialog?.goneAlphaAnimation()
    }

    /**
     * Shows loading, then either starts payment directly or requests the channel list. On success
     * the list is replaced and the empty state is shown if it is empty; otherwise the voucher
     * block is refreshed for the current selection. mCurrentPos is not reset on reload.
     */
    private fun getPayListChannel() {
        mLoading?.showLoading()
        if (PayAid.instance.isImmediacyToPay) {
            // In immediate mode the content stays hidden and the outcome arrives only through
            // onResult.
            mContentView?.visibility = View.GONE
            PayAid.instance.toPay(mContext, mParam)//跳过内置支付渠道列表
            return
        }
        PayAid.instance.getPayListChannel(mParam, mISuccess = {
            mDataLs.clear()
            mDataLs.addAll(it.list ?: emptyList())
            mListViewAdapter?.notifyDataSetChanged()
            mLoading?.showContent()
            if (it.list?.isEmpty() == true) {
                mLoading?.showEmpty()
            } else {
                updateVouchers()
            }
        }, mIError = { _, message ->
            mLoading?.setErrorText(message)
            mLoading?.showError()
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.pay_btn -> toPay()
            R.id.mVouchersDropPop -> showVouchersListPop()
            R.id.july_pay_tip -> {
                WebViewActivity.entry(
                    mContext,
                    Bo.languageContext().getString(R.string.bo_str_service_terms),
                    url = BoPath.serviceIdeal(mapOf("language" to Bo.locale().toString()))
                )
            }
            R.id.iv_close -> removeFromParent()
            /** 联系客服 */
            R.id.mContactSever -> Bo.userEvent().enterServiceCenter(mContext as Activity)
        }
    }

    /**
     * Opens the voucher popup, preset with the selected row when that row is an
     * AndroidPayShapeListItem. When the popup is dismissed, the chosen voucher is copied back onto
     * that row and the summary is refreshed. mListPop is cleared last so the popup can be opened
     * again.
     */
    private fun showVouchersListPop() {
        mListPop?.let { return }
        mListPop = VouchersListPop(mContext)
        if (mCurrentPos >= 0 && mCurrentPos < mDataLs.size) {
            (mListViewAdapter?.getItem(mCurrentPos) as? AndroidPayShapeListItem)?.let {
                mListPop?.mItem = it
            }
        }
        mListPop?.mPayParam = mParam
        XPopup.Builder(mContext).setPopupCallback(object : SimpleCallback() {
            override fun onDismiss(popupView: BasePopupView?) {
                super.onDismiss(popupView)
                // Hides the system bars again after the popup closes.
                mContext.hideSysUI()
                if (mCurrentPos >= 0 && mCurrentPos < mDataLs.size) {
                    (mListViewAdapter?.getItem(mCurrentPos) as? AndroidPayShapeListItem)?.let {
                        it.mVouchers = mListPop?.mItem?.mVouchers
                        mListViewAdapter?.notifyDataSetChanged()
                    }
                }
                updateVouchers()
                mListPop = null
            }
        }).hasShadowBg(false).hasNavigationBar(false).asCustom(mListPop).show()
    }

    /**
     * Without a valid selection it only shows a toast. Otherwise it copies the channel's
     * payTypeName into the param and, for AndroidPayShapeListItem rows, the chosen voucher id, or
     * an empty string when none is chosen, before handing off to PayAid.
     */
    private fun toPay() {
        if (mCurrentPos < 0 || mCurrentPos >= mDataLs.size) {
            ToastView.toastInfo(mContext, mContext.getString(R.string.bo_str_choose_pay))
            return
        }
        val mShape = mDataLs[mCurrentPos]
        mParam?.payType = mShape.payTypeName
        if (mShape is AndroidPayShapeListItem) {
            mParam?.vouchersId = mShape.mVouchers?.id ?: ""
            Log.d(TAG, "toPay: ${mParam?.vouchersId}")
        }
        PayAid.instance.toPay(mContext, mParam)
    }

    /**
     * Moves the selection, redraws the check marks, updates the voucher block for the new row and
     * scrolls to that row.
     */
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        mCurrentPos = position
        mListViewAdapter?.notifyDataSetChanged()
        updateVouchers()
        mListView?.smoothScrollToPosition(position)
    }

    /**
     * Fills the voucher block and the real-pay text from the selected row. If the row is not an
     * AndroidPayShapeListItem or the index is out of range, these views keep their previous state.
     */
    private fun updateVouchers() {
        if (mCurrentPos >= 0 && mCurrentPos < mDataLs.size) {
            (mListViewAdapter?.getItem(mCurrentPos) as? AndroidPayShapeListItem)?.let { mItem ->
                mContentView?.let { holder ->
                    val mVouchers = holder.findViewById<View>(R.id.mVouchers)
                    val mVouchersIcon = holder.findViewById<ImageView>(R.id.mVouchersIcon)
                    val mVouchersTitle = holder.findViewById<TextView>(R.id.mVouchersTitle)
                    val mVouchersDes = holder.findViewById<TextView>(R.id.mVouchersDes)
                    val mVouchersDropPop = holder.findViewById<TextView>(R.id.mVouchersDropPop)
                    val mRealPayTxt = holder.findViewById<TextView>(R.id.mRealPayTxt)
                    if (mItem.isOnVouchers) {
                        mVouchers?.visibleAlphaAnimation()
                    } else {
                        mVouchers?.goneAlphaAnimation()
                    }
                    // The real-pay line follows the channel's isPayISShow flag, but the check on
                    // realPayMoney below can hide it again.
                    if (mItem.parent?.isPayISShow == true) {
                        mRealPayTxt?.visibleAlphaAnimation()
                    } else {
                        mRealPayTxt?.goneAlphaAnimation()
                    }
                    mVouchersIcon?.netUrl(mItem.parent?.vouchersIcon ?: "")
                    mVouchersTitle?.text = mItem.parent?.vouchersname
                    mVouchersDes?.text = mItem.parent?.vouchersDec
                    mVouchersDropPop?.text = mItem.mVouchers?.name ?: ""
                    // Example: channel money 9.99 and voucher 2.00 give a real pay of 7.99. A
                    // missing voucher subtracts nothing. Subtracted as decimals, so no stray digits show.
                    val mOriginMoney = (mItem.parent?.money() ?: 0.00)
                    val realPayMoney = mOriginMoney.toBigDecimal() - (mItem.mVouchers?.money ?: 0.00).toBigDecimal()
                    // For example, money 5.00 with a 5.00 voucher gives 0, so the line is hidden
                    // even when the flag is set; its text is still updated.
                    if (realPayMoney.signum() <= 0) {
                        mRealPayTxt?.goneAlphaAnimation()
                    }
                    mRealPayTxt?.text =
                        "${mItem.parent?.payname} ${(mParam?.ext ?: UNIT)}$realPayMoney"
                }
            }
        }
    }

    /**
     * Shows msg as a toast. Success passes mParam serialized to JSON, or a default PayParam if it
     * is null, to Bo's pay listener. onVanish then finishes the host Activity whatever the
     * outcome.
     */
    override fun onResult(notifyStatus: Boolean, msg: String) {
        ToastView.toastInfo(mContext, msg)
        if (notifyStatus) {
            Bo.onPaying().iPayListener?.success(GsonUtils.toJson(mParam ?: PayParam()))
        } else {
            Bo.onPaying().iPayListener?.error()
        }
        onVanish()
    }

    /**
     * Centres the panel at 80% of screen height, truncated; for example, 2000 px gives 1600 px.
     */
    override fun layoutParams(): FrameLayout.LayoutParams {
        val params = super.layoutParams()
        params.gravity = Gravity.CENTER
        params.height = (Bo.onScreenHeight() * 0.8).toInt()
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        return params
    }

    /**
     * Must be called before initView, which reads the param at once.
     */
    fun setParam(mParam: PayParam) {
        this.mParam = mParam
    }

    /**
     * In immediate mode nothing is shown. Otherwise the previous panel fades out and this content
     * is made visible.
     */
    override fun enterInAnim(mPreView: ViewPanelView?) {
        if (PayAid.instance.isImmediacyToPay) {
            return
        }
        mPreView?.goneAlphaAnimation()
        mContentView?.visibility = View.VISIBLE
    }

    /**
     * Closing after a result ends the whole host Activity rather than only detaching this panel.
     */
    override fun onVanish() {
        (mContext as Activity).finish()
    }

    /**
     * Called through OnPayListener to show or hide the overlay that covers the panel while a
     * payment is in progress.
     */
    override fun onShowDialog(isShowDialog: Boolean) {
        if (isShowDialog) {
            showPayDialog()
        } else {
            hidePayDialog()
        }
    }

    /**
     * Does the same cleanup as removeFromParent: after detaching, it releases the result launcher
     * and resets PayAid.
     */
    override fun removeAllFromParent() {
        super.removeAllFromParent()
        mPayResult?.unregister()
        mPayResult = null
        PayAid.instance.onDestroy()
    }

    /**
     * After detaching, it releases the result launcher and resets PayAid, just as
     * removeAllFromParent does.
     */
    override fun removeFromParent() {
        super.removeFromParent()
        mPayResult?.unregister()
        mPayResult = null
        PayAid.instance.onDestroy()
    }

    companion object {
        private const val TAG = "PaymentViewPanel"

        /**
         * Currency prefix used wherever the param's ext is null.
         */
        const val UNIT = "$"
    }
}

/*
 * Shows a bottom popup that lists vouchers for the pay type in mItem and the amount in mPayParam,
 * so the user can pick or clear one. onCreate sizes the frame, binds an adapter over mListData and
 * then calls requestInfo. requestInfo posts to /vouchersList and filters the result against the
 * order amount. The loading layout switches between loading, content, empty and error states, and
 * retry runs the request again. Tapping a voucher stores it in mItem.mVouchers, or clears it if it
 * was already chosen, and then dismisses the popup.
 */
package com.book.bo.weird.talk.pay.pop

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.ListView
import com.blankj.utilcode.util.SizeUtils
import com.book.bo.weird.talk.R
import com.book.bo.weird.talk.additional.trade.model.AndroidPayShapeListItem
import com.book.bo.weird.talk.bo.Bo
import com.book.bo.weird.talk.ground.bo_shape.deal_param.PayParam
import com.book.bo.weird.talk.ground.utils.listview_adapter.CommonListviewAdapter
import com.book.bo.weird.talk.ground.utils.listview_adapter.ListviewViewHolder
import com.book.bo.weird.talk.ground.views.loading_layout.LoadingLayout
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.callback.successRaw
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import com.lxj.xpopup.core.BottomPopupView

class VouchersListPop(context: Context) : BottomPopupView(context) {

    companion object {
        private const val TAG = "VouchersListPop"

    }

    /**
     * Set both before showing the popup: onCreate calls requestInfo, which reads them, and mItem
     * also receives the chosen voucher.
     */
    var mItem: AndroidPayShapeListItem? = null
    var mPayParam: PayParam? = null

    private var mAdapter: CommonListviewAdapter<VouchersItem>? = null
    private val mListData = mutableListOf<VouchersItem>()
    private var mList: ListView? = null
    private var mLoading: LoadingLayout? = null

    override fun getImplLayoutId(): Int {
        return R.layout.pop_vouchers_list
    }

    override fun getPopupHeight(): Int {
        return SizeUtils.dp2px(240f)
    }

    override fun getPopupWidth(): Int {
        return Bo.onScreenWidth()
    }

    // A single voucher worth nothing counts as no vouchers at all
    private fun invalid(mLs: List<VouchersItem>): Boolean {

        if (mLs.size == 1) {
            val item = mLs[0]

            val orderMoney = VouchersItem().getPayParamMoney(mPayParam?.money ?:"")
            // With orderMoney 50.0 and a voucher money of 0.0, 50.0 - 0.0 == 50.0, so a list
            // holding only one zero-value entry is treated as empty.
            if (orderMoney - item.money == orderMoney) {
                return true
            }
        }

        return false
    }

    private fun requestInfo() {

        // This is computed once per request and used by the success callback below; a missing
        // money is passed on as an empty string.
        val orderMoney = VouchersItem().getPayParamMoney(mPayParam?.money ?:"")

        mLoading?.showLoading()
        post("/vouchersList")
            .addParam("payType" , mItem?.payType ?: "")
            .addParam("money" , mPayParam?.money?:"")
            .asyncObj(ModulesClazz(VouchersWrapper::class.java)) { res ->
                res.successRaw {
                    mLoading?.showContent()
                    // An empty raw body switches straight to the empty state with the no-vouchers
                    // text.
                    if (it.length == 0) {
                        Log.d(TAG, "requestInfo: successRaw showEmpty")
                        mLoading?.emptyText = Bo.languageContext().getString(R.string.no_vouchers)
                        mLoading?.showEmpty()
                    }
                }

                res.success {

                    val filter = mutableListOf<VouchersItem>()

                    // Keep vouchers below the paid amount, plus zero-value ones
                    it.list.orEmpty().forEach { voucher ->
                        if (orderMoney - voucher.money > 0 || orderMoney - voucher.money == orderMoney) {
                            filter.add(voucher)
                        }
                    }

                    // The list is replaced rather than appended to, so a retry starts from a fresh
                    // list.
                    mListData.clear()
                    mListData.addAll(filter)
                    mAdapter?.notifyDataSetChanged()

                    // The list stays filled even when the empty state covers it, for example when
                    // only one zero-value voucher is left.
                    if (filter.isEmpty() || invalid(filter)) {
                        Log.d(TAG, "requestInfo: ")
                        mLoading?.emptyText = Bo.languageContext().getString(R.string.no_vouchers)
                        mLoading?.showEmpty()
                    }
                }

                res.failure {
                    Log.d(TAG, "requestInfo: failure")
                    mLoading?.showError()
                }

            }
    }

    override fun onCreate() {
        super.onCreate()

        findViewById<View>(R.id.mBackground)?.setOnClickListener {
            dismiss()
        }

        findViewById<View>(R.id.mFrame)?.let {
            val layoutParams = it.layoutParams
            // The frame is 60% of the screen width and 20dp shorter than the 240dp popup, which
            // gives 220dp.
            layoutParams.width = (Bo.onScreenWidth() * 0.6).toInt()
            layoutParams.height = getPopupHeight() - SizeUtils.dp2px(20.0f)
            it.layoutParams = layoutParams
        }

        mLoading = findViewById(R.id.mLoading)
        mList = findViewById(R.id.mListView)

        mAdapter = object : CommonListviewAdapter<VouchersItem>(context , R.layout.pop_vouchers_list_item , mListData) {
            override fun convert(viewHolder: ListviewViewHolder?, item: VouchersItem?, position: Int) {
                // Paid vouchers show in mText and zero-value ones in mText2; mText is marked
                // selected only when the item's non-empty id matches mItem's current voucher id.
                viewHolder?.setText(R.id.mText , item?.name ?:"")?.setText(R.id.mText2 , item?.name ?:"")
                        ?.setVisible(R.id.mText , item?.money != 0.0)
                        ?.setVisible(R.id.mText2 , item?.money == 0.0)
                        ?.setViewSelected(R.id.mText , (item?.id ?: "") == mItem?.mVouchers?.id ?: "" && (item?.id ?: "").isNotEmpty())
            }
        }

        mList?.adapter = mAdapter
        mList?.setOnItemClickListener { _, _, i, _ ->

            val item = mListData[i]
            // Zero-value entries are shown for display only and cannot be picked.
            if (item.money == 0.0) {
                return@setOnItemClickListener
            }

            // Tapping the voucher that is already selected clears the choice, and any other tap
            // replaces it; a null or empty id never counts as selected.
            val selected = (if (item.id == mItem?.mVouchers?.id && (item.id ?: "").isNotEmpty()) {
                null
            } else {
                item
            })

            // The choice is kept only in mItem.mVouchers, because the popup passes nothing else
            // back.
            mItem?.mVouchers = selected
            dismiss()
        }

        requestInfo()

        // A retry repeats the request with whatever mItem and mPayParam hold at that moment.
        mLoading?.setRetryListener {
            requestInfo()
        }
    }
}

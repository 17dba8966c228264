/*
 * Shows a paged list of exchange orders in a table inside a pull-to-refresh layout, loading each
 * page from "/transferPayList". onFirstLoading, pull-to-refresh and load-more all set pageIndex
 * and then call onNetRequest. Each response goes to loadListData, onEmpty or one of the two
 * failure handlers, and pageIndex decides whether the first page or a later page is being handled.
 * Every response first calls resetFirstLoading, so onFirstLoading can start again. The table's
 * selected flag is set to true whenever no rows are on screen (initial, empty or error) and to
 * false once rows arrive.
 */
package com.book.bo.weird.talk.souvenir.sub_page.charge.viewholder

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.core.content.ContextCompat

import com.bin.david.form.data.CellInfo
import com.bin.david.form.data.column.Column
import com.bin.david.form.data.format.grid.BaseGridFormat
import com.blankj.utilcode.util.SizeUtils
import com.book.bo.weird.talk.R
import com.book.bo.weird.talk.bo.Bo
import com.book.bo.weird.talk.ground.utils.ToastView
import com.book.bo.weird.talk.ground.views.SmartTableFrame
import com.book.bo.weird.talk.ground.views.abs_view_panel.AbsViewPanel
import com.book.bo.weird.talk.ground.views.loading_layout.LoadingLayout
import com.book.bo.weird.talk.souvenir.sub_page.charge.bean.StoreExChangeBean
import com.book.bo.weird.talk.souvenir.sub_page.charge.bean.StoreExChangeBeanWrapper
import com.book.bo.weird.talk.souvenir.sub_page.charge.bean.StoreExChangeOrderStatus
import com.book.bo.weird.talk.souvenir.sub_page.charge.bean.StoreExChangeTab
import com.book.bo.weird.talk.souvenir.sub_page.charge.view.OrderStatusDrawFormat
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class StoreExChangeV3ViewPanel(context: Context, mParentView: ViewGroup) : AbsViewPanel(context, mParentView) {

    override fun getLayoutId(): Int = R.layout.bo_store_exchange_v3_content_view_holder

    /**
     * Set by the owner; each successful response passes its submitName to it.
     */
    var mApplyOrderText: ((String) -> Unit)? = null

    private var mLoading: LoadingLayout? = null
    private var mTable: SmartTableFrame<StoreExChangeTab>? = null
    private var refreshLayout: SmartRefreshLayout? = null
    /**
     * Becomes true after a response with a null or empty list, and false once a first page with
     * rows arrives; doRefresh copies it into the table's selected flag.
     */
    private var isEmpty: Boolean = false
    /**
     * The page number is 1-based and is sent as the "page" parameter; isFirstPage compares it with
     * pageIndexPri.
     */
    private var pageIndex = pageIndexPri

    companion object {
        const val pageIndexPri = 1
    }

    private fun isFirstPage() = pageIndex == pageIndexPri

    private fun doRefresh() {
        // Keeps the table's selected flag matching the last result while the new request is
        // running.
        mTable?.setSelected(isEmpty)
        mLoading?.showLoading()
        pageIndex = pageIndexPri
        onNetRequest()
    }

    private fun doLoadMore() {
        mLoading?.showLoading()
        // The index moves forward before the request; laterPageFailed moves it back if that page
        // fails.
        pageIndex++
        onNetRequest()
    }

    private fun onNetRequest() {
        post("/transferPayList")
            .addParam("page", pageIndex)
            .asyncObj(null, ModulesClazz(StoreExChangeBeanWrapper::class.java)) {
                // This runs before the outcome branches, so success, failure and cancel each
                // re-arm onFirstLoading.
                resetFirstLoading()
                success<StoreExChangeBeanWrapper>(it) {
                    loadListData(it.list)
                    // 申请订单文案
                    mApplyOrderText?.invoke(it.submitName)
                }
                failure(it) {
                    // pageIndex picks the branch: if a load-more went from page 2 to page 3 and
                    // failed, pageIndex is 3, so laterPageFailed runs and sets it back to 2.
                    if (isFirstPage()) firstPageFailed(it.msg) else laterPageFailed(it.msg)

                }
                cancel(it) {
                    // A cancelled request is reported with the no-network text and goes through
                    // the same first-page or later-page handlers.
                    val msg = Bo.languageContext().getString(R.string.bo_str_not_network)
                    if (isFirstPage()) firstPageFailed(msg) else laterPageFailed(msg)
                }
            }
    }

    /** The first page failed: the error view shows the message and the refresh header closes. */
    private fun firstPageFailed(msg: String?) {
        mLoading?.errorText = msg
        mLoading?.showError()
        mTable?.setSelected(true)
        refreshLayout?.finishRefresh(false)
    }

    /** A later page failed: the rows come back into view and the next load-more asks for it again. */
    private fun laterPageFailed(msg: String?) {
        pageIndex--
        mLoading?.showContent()
        refreshLayout?.finishLoadMore(false)
        ToastView.toastInfo(Bo.getContext(), msg)
    }

    private fun loadListData(list: List<StoreExChangeBean>?) {
        mLoading?.showContent()
        // The empty check comes before the page check, so an empty later page appends nothing and
        // only closes the footer. isEmpty is set after onEmpty, which reads pageIndex and not
        // isEmpty.
        if (list.isNullOrEmpty()) {
            onEmpty()
            isEmpty = true
            return
        }

        // The first page replaces all table data and turns refresh and load-more back on, undoing
        // what onFirstLoading disabled.
        if (isFirstPage()) {
            val tempTabs = arrayListOf<StoreExChangeTab>()
            list.forEach {
                tempTabs.add(StoreExChangeTab.create(it))
            }
            mTable?.upTableData(tempTabs)
            refreshLayout?.finishRefresh()
            refreshLayout?.setEnableLoadMore(true)
            refreshLayout?.setEnableRefresh(true)
            isEmpty = false
            mTable?.setSelected(false)
            return
        }

        val tempTabs = arrayListOf<StoreExChangeTab>()
        list.forEach {
            tempTabs.add(StoreExChangeTab.create(it))
        }
        // Later pages are appended to the rows already in the table, never replacing them.
        mTable?.addTableData(tempTabs, true)
        mTable?.setSelected(false)
        refreshLayout?.finishLoadMore()
    }

    private fun onEmpty() {
        if (isFirstPage()) {
            mTable?.setSelected(true)
            mLoading?.setEmptyText(Bo.languageContext().getString(R.string.bo_july_no_msg))
            mLoading?.showEmpty()
            refreshLayout?.finishRefresh()
        } else {
            // An empty later page ends load-more as unsuccessful; the footer is not turned off.
            refreshLayout?.finishLoadMore(false)
        }
    }

    private fun initRefresh() {
        // These texts are static fields, so every ClassicsHeader and ClassicsFooter in the process
        // uses them. They are set here, before initView creates this panel's header and footer.
        ClassicsFooter.REFRESH_FOOTER_PULLING = Bo.languageContext().getString(R.string.bo_july_refresh_footer_pulling)
        ClassicsFooter.REFRESH_FOOTER_RELEASE = Bo.languageContext().getString(R.string.bo_july_refresh_footer_release)
        ClassicsFooter.REFRESH_FOOTER_LOADING = Bo.languageContext().getString(R.string.bo_july_refresh_footer_loading)
        ClassicsFooter.REFRESH_FOOTER_REFRESHING = Bo.languageContext().getString(R.string.bo_july_refresh_footer_refreshing)
        ClassicsFooter.REFRESH_FOOTER_FINISH = Bo.languageContext().getString(R.string.bo_july_refresh_footer_finish)
        ClassicsFooter.REFRESH_FOOTER_FAILED = Bo.languageContext().getString(R.string.bo_july_refresh_footer_failed)
        ClassicsFooter.REFRESH_FOOTER_NOTHING = Bo.languageContext().getString(R.string.bo_july_refresh_footer_nothing)

        ClassicsHeader.REFRESH_HEADER_PULLING = Bo.languageContext().getString(R.string.bo_july_refresh_header_pulling)
        ClassicsHeader.REFRESH_HEADER_REFRESHING = Bo.languageContext().getString(R.string.bo_july_refresh_header_refreshing)
        ClassicsHeader.REFRESH_HEADER_LOADING = Bo.languageContext().getString(R.string.bo_july_refresh_header_loading)
        ClassicsHeader.REFRESH_HEADER_RELEASE = Bo.languageContext().getString(R.string.bo_july_refresh_header_release)
        ClassicsHeader.REFRESH_HEADER_FINISH = Bo.languageContext().getString(R.string.bo_july_refresh_header_finish)
        ClassicsHeader.REFRESH_HEADER_FAILED = Bo.languageContext().getString(R.string.bo_july_refresh_header_failed)
        ClassicsHeader.REFRESH_HEADER_UPDATE = Bo.languageContext().getString(R.string.bo_july_refresh_header_update)
        ClassicsHeader.REFRESH_HEADER_SECONDARY = Bo.languageContext().getString(R.string.bo_july_refresh_header_secondary)
    }

    private fun initTable() {
        // Each column passes through handleColumn, which sets its title and gives the status
        // column its own draw format.
        mTable?.setColumnsHandler { column, _ ->
            column?.let { handleColumn(it) }
        }
        mTable?.setViewSizeChange { w, h ->

        }
        mTable?.setTableInitExtra {
            // The grid format draws no horizontal lines. For column id 5 it draws a 1dp white line
            // along the top of each cell whose top is at 0 or below it on screen, from x 0 to the
            // cell's right edge. For example, a cell with top 120 gives mRect (0, 120, right, 120
            // + 1dp), and the line is drawn at y 120.
            it.config?.isFixedXSequence = true
            it.config?.tableGridFormat = object : BaseGridFormat() {
                override fun isShowHorizontalLine(col: Int, row: Int, cellInfo: CellInfo<*>?): Boolean {
                    return false
                }

                override fun drawContentGrid(canvas: Canvas?, col: Int, row: Int, rect: Rect?, cellInfo: CellInfo<*>?, paint: Paint?) {
                    cellInfo?.let {
                        if (it.column?.id == 5 && (rect?.top ?: 0) >= 0) {
                            mRect.set(0, rect?.top ?: 0, rect?.right ?: 0, (rect?.top ?: 0) + SizeUtils.dp2px(1f))
                            paint?.color = ContextCompat.getColor(mContext, R.color.bo_white)
                            paint?.style = Paint.Style.FILL
                            paint?.let { p ->
                                canvas?.drawLine(mRect.left * 1f, mRect.top * 1f, mRect.right * 1f, mRect.top * 1f, p)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * One scratch rect is reused for every drawn cell, so no Rect is allocated per draw call.
     */
    var mRect = Rect()

    private fun handleColumn(column: Column<StoreExChangeOrderStatus>?) {
        // The title comes from StoreExChangeTab.getColumnTitle using the column id; only id 5 gets
        // OrderStatusDrawFormat.
        column?.let { it.columnName = StoreExChangeTab.getColumnTitle(it.id) }
        if (column != null && column.id == 5) {
            column.drawFormat = OrderStatusDrawFormat()
        }
    }

    override fun initView() {
        // Views are looked up in the inflated content view; every later use is null-safe, so a
        // missing view makes its calls do nothing.
        mLoading = mContentView?.findViewById(R.id.mLoading)
        refreshLayout = mContentView?.findViewById(R.id.refreshLayout)
        mTable = mContentView?.findViewById(R.id.mTable)

        mLoading?.setLoading(R.layout.bo_store_ex_change_v3_content_view_holder_loading)
        mLoading?.setEmpty(R.layout.bo_store_ex_change_v3_content_view_holder_empty)
        // The table starts selected because no rows are shown yet.
        mTable?.setSelected(true)

        initTable()
        initRefresh()
        refreshLayout?.setRefreshHeader(ClassicsHeader(mContext))
        refreshLayout?.setRefreshFooter(ClassicsFooter(mContext))
        refreshLayout?.setOnRefreshListener {
            doRefresh()
        }
        refreshLayout?.setOnLoadMoreListener {
            doLoadMore()
        }
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        // The panel fills its parent in both width and height.
        val params = super.layoutParams()
        params.width = FrameLayout.LayoutParams.MATCH_PARENT
        params.height = FrameLayout.LayoutParams.MATCH_PARENT

        return params
    }

    /**
     * Cleared when a first load starts and set back by resetFirstLoading when any response
     * arrives. This stops repeated onFirstLoading calls from sending overlapping first-page
     * requests.
     */
    private var isFirstLoading = true

    /**
     * Runs at most once until a response arrives and calls resetFirstLoading. Pull-to-refresh and
     * load-more stay off until a non-empty first page turns them back on.
     */
    fun onFirstLoading() {
        if (!isFirstLoading) {
            return
        }
        isFirstLoading = false
        mLoading?.showLoading()
        pageIndex = pageIndexPri
        // Turning off both gestures stops the user from starting a refresh or load-more while the
        // first page is loading.
        refreshLayout?.setEnableLoadMore(false)
        refreshLayout?.setEnableRefresh(false)
        onNetRequest()
    }

    fun resetFirstLoading() {
        isFirstLoading = true
    }
}

/*
 * Base list page. onInitView builds an adapter over mData and adds a scroll listener; lazyInit
 * shows the loading state and calls onNetRequest; the subclass hands each answer to loadListData.
 * mLoadingMore links the two request paths. The scroll listener sets it when it fires a load-more,
 * and loadListData reads it to choose append over replace, then clears it.
 */
package com.book.bo.weird.talk.ground.ui_ground.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.book.bo.weird.talk.R
import com.book.bo.weird.talk.ground.list_views.ls.BoTofteViewHolder
import com.book.bo.weird.talk.ground.views.statelayout.StateLayout
import com.chad.library.adapter.base.BaseQuickAdapter

/**
 * A page with a fixed header, a list and a loading/error state. The list is requested through
 * onNetRequest when the page is first shown (and on every show with alwaysRefresh); with
 * enableLoadMore, reaching the end requests again and the answer is appended.
 */
abstract class SimpleListFragment<T> : BoFragment() {
    var alwaysRefresh = true
    var enableLoadMore = true
    var mRecyclerView: RecyclerView? = null
    var mAdapter: BaseQuickAdapter<T, BoTofteViewHolder>? = null
    var mLoading: StateLayout? = null
    /** The inflated getListEmptyView(), set once the list is found empty. */
    var listEmptyView_2: View? = null
    /**
     * The adapter is built over this same list. loadListData changes it in place and then notifies
     * the adapter; the list is never replaced.
     */
    val mData: MutableList<T> = ArrayList()
    /**
     * While true, further scrolls at the bottom send no new request.
     */
    private var mLoadingMore = false

    override fun getLayoutId(): Int = R.layout.bo_simple_list_fragment

    abstract fun onNetRequest()

    @LayoutRes
    abstract fun getItemLayout(): Int

    abstract fun convertItem(holder: BoTofteViewHolder?, item: T)

    @LayoutRes
    open fun getListEmptyView(): Int = 0

    /** Called after the empty view is shown, to fill it. */
    open fun preEmptyView() {}

    /** Called once the adapter exists, to add its headers and footers. */
    open fun addHeaderAndFooterInList() {}

    fun addFixedHeader(@LayoutRes layoutId: Int) {
        // Does nothing while the view is not yet created, so call it from onInitView or later.
        val frame = view?.findViewById<ViewGroup>(R.id.mFixedHeader) ?: return
        LayoutInflater.from(frame.context).inflate(layoutId, frame, true)
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        mLoading = view.findViewById(R.id.mLoading)
        mRecyclerView = view.findViewById(R.id.mRecyclerView)
        mRecyclerView?.layoutManager = LinearLayoutManager(view.context)
        mAdapter = object : BaseQuickAdapter<T, BoTofteViewHolder>(getItemLayout(), mData) {
            override fun convert(holder: BoTofteViewHolder, item: T) = convertItem(holder, item)
        }
        mRecyclerView?.adapter = mAdapter
        // Runs after the adapter is attached, so a subclass can use mAdapter here.
        addHeaderAndFooterInList()
        mRecyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // dy > 0 limits this to downward scrolls, and canScrollVertically(1) being false
                // means the last row is fully shown.
                if (enableLoadMore && !mLoadingMore && dy > 0 && !recyclerView.canScrollVertically(1)) {
                    mLoadingMore = true
                    onNetRequest()
                }
            }
        })
    }

    override fun lazyInit() {
        super.lazyInit()
        mLoading?.showLoading()
        onNetRequest()
    }

    override fun onSupportVisible() {
        // Read before super, which sets loaded on the first visible call. Without this, the first
        // show would run onNetRequest twice: once from lazyInit and once here.
        val wasLoaded = loaded
        super.onSupportVisible()
        if (alwaysRefresh && wasLoaded) onNetRequest()
    }

    /** Shows the answer: replaces the list, or appends to it when it answers a load-more. */
    fun loadListData(list: List<T>) {
        mLoading?.showContent()
        // For example, 20 rows plus a load-more answer of 10 gives 30 rows, while a refresh answer
        // of 5 gives 5.
        if (!mLoadingMore) mData.clear()
        mLoadingMore = false
        mData.addAll(list)
        // The empty view is inflated only when the subclass gives a layout, and only once; later
        // empty answers reuse it.
        if (mData.isEmpty() && getListEmptyView() != 0) {
            val empty = listEmptyView_2
                ?: LayoutInflater.from(requireContext()).inflate(getListEmptyView(), mRecyclerView, false)
            listEmptyView_2 = empty
            mAdapter?.setEmptyView(empty)
            preEmptyView()
        }
        mAdapter?.notifyDataSetChanged()
    }
}

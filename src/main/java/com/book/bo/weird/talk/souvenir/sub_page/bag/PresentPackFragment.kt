/*
 * Shows a list of gift packages, each with a claim button, and a banner strip in a header above
 * the list. onNetRequest posts "/package" and loads the returned gifts into the list. On success
 * or cancel it then posts "/packageGameBanner", whose images go into the header built in
 * addHeaderAndFooterInList. Once the banner data is set, onResize measures the images one by one
 * and sets the frame height to match their aspect ratio. Tapping a row's claim button opens a
 * popup for that gift's id.
 */
package com.book.bo.weird.talk.souvenir.sub_page.bag

import android.os.Bundle
import android.util.Log
import android.util.Size
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SizeUtils
import com.book.bo.weird.talk.R
import com.book.bo.weird.talk.additional.analytics.AnalyticsEventUtil
import com.book.bo.weird.talk.bo.Bo
import com.book.bo.weird.talk.flight.cracker.KXF
import com.book.bo.weird.talk.ground.list_views.ls.BoTofteViewHolder
import com.book.bo.weird.talk.ground.ui_ground.fragment.SimpleListFragment
import com.book.bo.weird.talk.ground.utils.computeImgSize
import com.book.bo.weird.talk.ground.utils.goneAlphaAnimation
import com.book.bo.weird.talk.ground.utils.visibleAlphaAnimation
import com.book.bo.weird.talk.ground.views.loading_layout.LoadingLayout
import com.book.bo.weird.talk.souvenir.sub_page.PresentPackSubPageIdeal
import com.book.bo.weird.talk.souvenir.sub_page.bag.bean.PresentPackBannerBean
import com.book.bo.weird.talk.souvenir.sub_page.bag.bean.PresentPackBannerBeanLs
import com.book.bo.weird.talk.souvenir.sub_page.bag.bean.PresentPackEntity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import com.lxj.xpopup.XPopup
import kotlin.math.max

/**
 * 礼包列表页
 */
class PresentPackFragment :
    SimpleListFragment<PresentPackEntity.GiftBagPackage>(),
    PresentPackSubPageIdeal, OnItemChildClickListener {

    /**
     * Set only in addHeaderAndFooterInList; until then every banner callback below skips its work
     * through the safe calls.
     */
    private var mHeader: PresentPackFragmentHeader? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These base-class flags are set in onCreate, so they are in place before onInitView
        // builds the list; the whole list arrives in one response with no paging.
        mSuperBackPressedSupport = false
        alwaysRefresh = false
        enableLoadMore = false
    }

    override fun onDestroy() {
        super.onDestroy()
        initView = false
        loaded = false
    }

    override fun icon(): Int = R.drawable.bo_gift_floating_gift_bag
    override fun pageId(): Int = 1
    /**
     * Starts true and changes only through onPageOpenedStatus; isPageOpened just reports it.
     */
    private var onViewOpened: Boolean = true
    override fun isPageOpened(): Boolean {
        return onViewOpened
    }

    override fun onPageOpenedStatus(mOpenedStatus: Boolean) {
        onViewOpened = mOpenedStatus
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        addFixedHeader(R.layout.bo_gift_bag_v2_fragment_fixed_header)
        view.findViewById<TextView>(R.id.mTitle)?.setText(title())
        (mRecyclerView?.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
        val config = Bo.configurator.gameBackground
        var broadHorn = view.findViewById<TextView>(R.id.mGiftBagBroadHorn)
        // A null config or an empty description fades the horn out; any other text is shown with a
        // fade-in.
        if (!config?.gamePackageDes.isNullOrEmpty()) {
            broadHorn?.text = config?.gamePackageDes
            broadHorn.visibleAlphaAnimation()
        } else {
            broadHorn.goneAlphaAnimation()
        }
        // Registers the claim button as a child-click target, so taps on it reach onItemChildClick
        // below.
        mAdapter?.addChildClickViewIds(R.id.cs_gb_item_get)
        mAdapter?.setOnItemChildClickListener(this)
        // Keeps the banner header on screen even while the list shows its empty view.
        mAdapter?.headerWithEmptyEnable = true
        mAdapter?.animationEnable = false
    }

    override fun title(): Int = R.string.bo_gift_floating_gift_bag

    override fun getListEmptyView(): Int {
        return R.layout.bo_gift_bag_v2_july_list_empty_view
    }

    override fun preEmptyView() {
        val layout = listEmptyView_2?.findViewById<LoadingLayout>(R.id.mStateLayout)
        layout?.emptyText = Bo.languageContext().getString(R.string.bo_str_not_gift_bag)
        layout?.showEmpty()
    }

    override fun onRootView(): View = requireView()

    override fun onNetRequest() {
        post("/package")
            .asyncObj(null, ModulesClazz(PresentPackEntity::class.java)) { res ->
                res.success { response: PresentPackEntity ->
                    loadListData(response.gift ?: emptyList())
                    // The banner is requested only after the gift list succeeds or is cancelled.
                    // On failure it is never requested, so the header stays hidden as set when it
                    // was created.
                    getGiftBanner()
                    // A missing user object or field is passed on as 0.
                    KXF.instance.setFloat(response.user?.yz ?: 0, response.user?.vip ?: 0)
                }
                res.cancel {
                    getGiftBanner()
                    // A cancelled request is reported to the user as a network error.
                    mLoading?.errorText =
                        Bo.languageContext().getString(R.string.bo_str_not_network)
                    mLoading?.showError()
                }
                res.failure {
                    // On failure the message from the response is shown in place of the list.
                    mLoading?.errorText = it.msg
                    mLoading?.showError()
                }
            }

    }

    private fun getGiftBanner() {
        Log.d("getGiftBanner", "onSuccess")
        post("/packageGameBanner")
            .asyncObj(null, ModulesClazz(PresentPackBannerBeanLs::class.java)) { resultCall ->
                resultCall.success { data: PresentPackBannerBeanLs ->
                    if (data.list.isEmpty()) {
                        // An empty banner list hides both the frame and the banner.
                        mHeader?.setBannerVisibility(View.GONE)
                    } else {
                        mHeader?.setBannerVisibility(View.VISIBLE)
                        // The new images replace whatever the adapter already holds.
                        mHeader?.getAdapter()?.setDatas(data.list)
                        // Resizing runs after the adapter holds the new data, so the frame height
                        // follows the images now on show.
                        mHeader?.getFrame()?.let { view ->
                            onResize(view, data.list.map { it.images })
                        }
                    }
                }
                resultCall.failure {
                    mHeader?.setBannerVisibility(View.GONE)
                }
                resultCall.cancel {
                    mHeader?.setBannerVisibility(View.GONE)
                }
            }
    }

    companion object {
        private const val TAG = "PresentPackFragment"
        fun newInstance(): PresentPackFragment {
            val args = Bundle()
            val fragment = PresentPackFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun addHeaderAndFooterInList() {
        super.addHeaderAndFooterInList()
        // The header is created hidden and becomes visible only when getGiftBanner receives a
        // non-empty list.
        val header = PresentPackFragmentHeader(_mActivity)
        mAdapter?.addHeaderView(header)
        header.setBannerVisibility(View.GONE)
        mHeader = header
        header.getAdapter()?.setItemClick(object : PresentPackHeaderAdapter.ItemClick {
            override fun onItemClick(data: PresentPackBannerBean?) {
                val ct = context
                // A click does nothing when the fragment has no context or the item is null.
                if (ct != null) {
                    data?.toWeb(ct)
                }
            }
        })
    }

    override fun animateDuration(): Long {
        // These overrides call PresentPackSubPageIdeal's version by name, so the interface's
        // behaviour is used rather than the base fragment's.
        return super<PresentPackSubPageIdeal>.animateDuration()
    }

    override fun onPageSupportInvisible() {
        super<PresentPackSubPageIdeal>.onPageSupportInvisible()
    }

    override fun onPageSupportVisible() {
        super<PresentPackSubPageIdeal>.onPageSupportVisible()
    }

    override fun getItemLayout(): Int {
        return R.layout.bo_gift_bag_fragment_list_item
    }

    override fun convertItem(holder: BoTofteViewHolder?, item: PresentPackEntity.GiftBagPackage) {
        holder?.setText(R.id.cs_gb_item_title, item.name)
            ?.setText(R.id.cs_gb_item_info, item.info)
            ?.setImageResource(R.id.cs_gb_item_icon, R.mipmap.bo_july_gift_icon)
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Fragment visibility changes are passed on to the sub-page callbacks after the base class
        // has handled them.
        onPageSupportVisible()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        onPageSupportInvisible()
    }


    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (view.id == R.id.cs_gb_item_get) {
            // Repeated taps on the same button within the debounce window are ignored, so one tap
            // opens one popup.
            if (DebouncingUtils.isValid(view)) {
                LogUtils.d("position $position", "PresentPackFragment")
                val id = mData[position].id
                // A null id reaches the popup as an empty string.
                getGift(id)
                AnalyticsEventUtil.instance.platformPackageEvent(id)
            }
        }
    }

    private fun getGift(giftId: String?) {
        // The popup is shown with no room kept for the status bar or the navigation bar.
        XPopup.Builder(_mActivity)
            .hasStatusBar(false)
            .hasNavigationBar(false)
            .asCustom(PresentPackPop(_mActivity).setGiftId(giftId ?: ""))
            .show()
    }


    /**
     * 依次测量每张横幅图片，取最大的宽和高后回调
     */
    private fun onReSizeBanner(
        imageUrls: List<String>,
        index: Int,
        mSize: Size,
        mSizeCall: (Size) -> Unit
    ) {
        // Ends the recursion. An empty list, or an index outside the list, returns the size
        // gathered so far.
        if (imageUrls.isEmpty() || index >= imageUrls.size || index < 0) {
            mSizeCall(mSize)

        } else {
            // The measuring is asynchronous, and each callback starts the next index, so images
            // are measured one at a time in order. Width and height are maxed separately, so
            // images of 300x100 and 200x150 give Size(300,150).
            Bo.context.computeImgSize(imageUrls[index]) {
                onReSizeBanner(
                    imageUrls,
                    index + 1,
                    Size(max(it.width, mSize.width), max(it.height, mSize.height)),
                    mSizeCall
                )
            }
        }
    }

    private fun onResize(view: View, imageUrls: List<String>) {
        onReSizeBanner(imageUrls, 0, Size(0, 0)) { mSize ->
            if (mSize.height <= 0 && mSize.width <= 0) {
                return@onReSizeBanner
            }
            // Waits until the view has been measured, so view.width holds its laid-out width.
            SizeUtils.forceGetViewSize(view) {
                val width = view.width
                val layoutParams = view.layoutParams
                // The height keeps the aspect ratio of the measured size. For a measured size of
                // 300x150 and a view 600 wide, 150*600/300 = 300. Integer division truncates, and
                // max(…,1) keeps the divisor above zero.
                layoutParams.height = (mSize.height * width / max(mSize.width, 1))
                view.layoutParams = layoutParams
            }
        }
    }
}

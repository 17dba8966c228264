/*
 * Builds a bottom tab bar and a ViewPager2 over the gift sub pages. Logged-out users get only the
 * service page and no tab bar; others get four pages. A page appears only when a button config
 * with its id is not hidden, and pages follow the config order. Tab selection and page swipes keep
 * each other in step through two listeners. Each listener skips positions that are already
 * current, to avoid loops.
 */
package com.book.bo.weird.talk.souvenir.sub_page

import android.os.Bundle
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.book.bo.weird.talk.R
import com.book.bo.weird.talk.bo.Bo
import com.book.bo.weird.talk.ground.ui_ground.fragment.BoFragment
import com.book.bo.weird.talk.ground.views.bottom_bar.BottomBar
import com.book.bo.weird.talk.ground.views.bottom_bar.BottomBarTab
import com.book.bo.weird.talk.souvenir.sub_page.bag.PresentPackFragment
import com.book.bo.weird.talk.souvenir.sub_page.charge.StoreExChangeV2Fragment
import com.book.bo.weird.talk.souvenir.sub_page.profile.ProfileFragment
import com.book.bo.weird.talk.souvenir.sub_page.service.ServiceV2Fragment

class PresentPackFrameFragment : BoFragment(), BottomBar.OnTabSelectedListener {

    companion object {
        fun newInstance(mPageIndex: Int): PresentPackFrameFragment {
            val bundle = Bundle()
            bundle.putInt("mPageIndex", mPageIndex)
            val fragment = PresentPackFrameFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    private val mFragments: ArrayList<BoFragment> = ArrayList()
    private var mBottomBar: BottomBar? = null
    private var mViewPager: ViewPager2? = null
    private var mAdapter: ViewPagerAdapter? = null
    private var mShowIndex = 0
    private var mPageIndex = 1

    /**
     * 登录用户可见的全部子页面
     */
    private fun pageLs(): List<BoFragment> {
        return arrayListOf(
            PresentPackFragment.newInstance(),
            ServiceV2Fragment.newInstance(),
            StoreExChangeV2Fragment.newInstance(),
            ProfileFragment.newInstance(),
        )
    }

    /**
     * 退出登录时只显示的子页面
     */
    private fun logOutPageLs(): List<BoFragment> {
        return arrayListOf(
            ServiceV2Fragment.newInstance(),
        )
    }

    override fun getLayoutId(): Int {
        return R.layout.bo_gift_bag_v2_frame_fragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to 1 when there are no arguments or no key.
        mPageIndex = arguments?.getInt("mPageIndex", 1 shl 0) ?: 1
    }

    override fun onDestroy() {
        super.onDestroy()
        mViewPager?.unregisterOnPageChangeCallback(changeCallback)
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)

        mBottomBar = view.findViewById(R.id.mBottomBar)
        mViewPager = view.findViewById(R.id.mViewPager)
        mAdapter = ViewPagerAdapter(this)
        mViewPager?.adapter = mAdapter
        mViewPager?.setPageTransformer(ViewPagerTransformer())
        mViewPager?.registerOnPageChangeCallback(changeCallback)

        // Each listed page must implement PresentPackSubPageIdeal, or the casts below throw
        // ClassCastException.
        val pages = if (Bo.userEvent().isLogOut()) logOutPageLs() else pageLs()
        val gameConfig = Bo.getConfigurator().getGameBackground()
        // With no game background or button list, mFragments stays empty and no tabs are built.
        if (gameConfig != null) {
            val mItemConfigs = gameConfig.getButtonConfigLs()
            if (mItemConfigs != null) for (buttonConfig in mItemConfigs) {
                for (page in pages) {
                    val subPage = page as PresentPackSubPageIdeal
                    // The outer loop follows config order, so tab order comes from the config. A
                    // repeated config id adds the same page twice.
                    if (subPage.pageId() == buttonConfig.id && !buttonConfig.isOnHide) mFragments.add(page)
                }
            }
        }

        val mPageMessageObj: Map<String, String> =
            Bo.getConfigurator().getGameReadSatu()?.toMap() ?: HashMap()
        for ((index, mFragment) in mFragments.withIndex()) {
            mFragment as PresentPackSubPageIdeal
            // The last page whose id matches wins. If none matches, the first tab stays selected.
            if (mPageIndex == mFragment.pageId()) mShowIndex = index
            _mActivity?.run {
                val bt = BottomBarTab(this)
                bt.setIconRes(mFragment.icon())
                bt.setTitleRes(mFragment.title())
                // The badge hides only when the stored value is exactly "0"; a missing key gives
                // null, so the badge shows.
                bt.setUnreadCountVisible(mPageMessageObj[mFragment.pageId().toString()] != "0")
                mBottomBar?.addItem(bt)
            }
        }

        // Pages reach the adapter after the tabs are built, so tab positions and page positions
        // share the same index.
        mAdapter?.addAll(mFragments)

        mBottomBar?.setOnTabSelectedListener(this)
        mBottomBar?.setCurrentItem(mShowIndex)

        if (Bo.userEvent().isLogOut()) {
            view.findViewById<View>(R.id.mBottomBarFrame)?.visibility = View.GONE
        }
    }

    private val changeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            // Only moves the bar when it differs, so a tab change started by the bar does not echo
            // back.
            if ((mBottomBar?.currentItemPosition ?: -1) != position)
                mBottomBar?.setCurrentItem(position)
        }
    }


    override fun onTabReselected(position: Int) {
    }

    override fun onTabSelected(position: Int, prePosition: Int) {
        if ((mViewPager?.currentItem ?: -1) != position) {
            // Jumps without a scroll animation; the guard keeps pager and bar from re-triggering
            // each other.
            mViewPager?.setCurrentItem(position, false)
        }
    }

    override fun onTabUnselected(position: Int) {
    }
}

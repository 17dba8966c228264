/*
 * A LinearLayout header that inflates a layout holding a frame and a Banner. In init it creates an
 * empty PresentPackHeaderAdapter and attaches it to the banner with a circle indicator. The
 * fragment then uses getAdapter to supply images and click handling, getFrame to resize, and
 * setBannerVisibility to show or hide the strip.
 */
package com.book.bo.weird.talk.souvenir.sub_page.bag

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.book.bo.weird.talk.R
import com.book.bo.weird.talk.bo.Bo
import com.book.bo.weird.talk.souvenir.sub_page.BananerCircleIndicator
import com.book.bo.weird.talk.souvenir.sub_page.bag.bean.PresentPackBannerBean
import com.youth.banner.Banner
import com.youth.banner.config.IndicatorConfig

class PresentPackFragmentHeader@JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    /**
     * All three are assigned in init, so they can be used from the moment the view is built.
     */
    private lateinit var mFrame: LinearLayout
    private lateinit var mBanner: Banner<PresentPackBannerBean, PresentPackHeaderAdapter>
    private lateinit var mAdapter: PresentPackHeaderAdapter

    init {
        inflate(context, R.layout.bo_gift_bag_fragment_header, this)
        mFrame = findViewById(R.id.mBag)
        mBanner = findViewById(R.id.mBanner)
        // The adapter starts with an empty list; the fragment fills it later through setDatas.
        mAdapter = PresentPackHeaderAdapter(arrayListOf(), context)
        // Colours and widths are passed as resource ids. Only the bottom margin is read directly,
        // and the dimension is truncated to whole pixels.
        mBanner.indicator = BananerCircleIndicator(context)
            .onNormalColor(R.color.bo_gift_bag_banner_normal_color)
            .onSelectedColor(R.color.bo_gift_bag_banner_selected_color)
            .onNormalWidth(R.dimen.bo_gift_bag_banner_normal_width)
            .onSelectedWidth(R.dimen.bo_gift_bag_banner_selected_width)
            .onIndicatorSpace(R.dimen.bo_gift_bag_banner_indicator_space)
            .onMargins(
                IndicatorConfig.Margins(
                    0,
                    0,
                    0,
                    Bo.context.resources.getDimension(R.dimen.bo_gift_bag_banner_margins).toInt()
                )
            )
        mBanner.setAdapter(mAdapter)
    }

    fun getFrame(): View? {
        return mFrame
    }

    fun getAdapter(): PresentPackHeaderAdapter? {
        return mAdapter
    }

    fun setBannerVisibility(mVisibility: Int) {
        // The frame and the banner are always set together, so one call shows or hides the whole
        // strip.
        mFrame.setVisibility(mVisibility)
        mBanner.setVisibility(mVisibility)
    }
}

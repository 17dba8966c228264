/*
 * Binds banner images from a list of banner beans and forwards taps to a listener the caller sets
 * later. The banner's own listener is registered once in init and reads mItemClick only when a tap
 * happens, so setItemClick may come after construction.
 */
package com.book.bo.weird.talk.souvenir.sub_page.bag

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.book.bo.weird.talk.ground.utils.netUrl
import com.book.bo.weird.talk.souvenir.sub_page.bag.bean.PresentPackBannerBean
import com.youth.banner.adapter.BannerAdapter

/** The banner's pages: one image each; a tap goes to the ItemClick listener. */
class PresentPackHeaderAdapter(datas: List<PresentPackBannerBean>, private val mContext: Context) :
    BannerAdapter<PresentPackBannerBean, PresentPackHeaderAdapter.ImageHolder>(datas) {
    interface ItemClick {
        fun onItemClick(data: PresentPackBannerBean?)
    }

    class ImageHolder(val image: ImageView) : RecyclerView.ViewHolder(image)

    private var mItemClick: ItemClick? = null

    init {
        // A tap before setItemClick is ignored, since mItemClick is still null.
        setOnBannerListener { data, _ -> mItemClick?.onItemClick(data) }
    }

    fun setItemClick(itemClick: ItemClick) {
        mItemClick = itemClick
    }

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): ImageHolder {
        val image = ImageView(mContext)
        // Each page is a plain ImageView that fills the banner and is stretched to it, ignoring
        // the image's aspect ratio.
        image.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        image.scaleType = ImageView.ScaleType.FIT_XY
        return ImageHolder(image)
    }

    override fun onBindView(holder: ImageHolder, data: PresentPackBannerBean, position: Int, size: Int) {
        holder.image.netUrl(data.images)
    }
}

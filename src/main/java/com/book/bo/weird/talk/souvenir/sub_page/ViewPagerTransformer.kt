/*
 * Sets each page's alpha from its offset to the centre.
 */
package com.book.bo.weird.talk.souvenir.sub_page

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs

/** Pages fade as they slide: fully shown in place, gone one page away. */
class ViewPagerTransformer : ViewPager2.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        // An offset of 0.5 gives alpha 0.5; from one page away onwards, the value is clamped to 0.
        page.alpha = (1f - abs(position)).coerceAtLeast(0f)
    }
}

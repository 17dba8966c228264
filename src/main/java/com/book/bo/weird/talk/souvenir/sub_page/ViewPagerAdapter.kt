/*
 * Serves a fixed list of fragments to a ViewPager2; addAll appends to the list and tells the pager
 * to redraw every page.
 */
package com.book.bo.weird.talk.souvenir.sub_page

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.book.bo.weird.talk.ground.ui_ground.fragment.BoFragment

/** The frame's pages, in tab order. The same page instances are handed out each time. */
class ViewPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
    private val mPages = ArrayList<BoFragment>()

    fun addAll(list: List<BoFragment>) {
        mPages.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = mPages.size

    /**
     * Returns the stored instance for the position rather than making a new fragment.
     */
    override fun createFragment(position: Int): Fragment = mPages[position]
}

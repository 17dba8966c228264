/*
 * Checks the user-centre screen's frame: its side drawer, its bottom tabs with their pager, and
 * the red dots on the tabs. Each test logs in through the shared base, opens the screen with one
 * of its entry calls and runs the main looper before it looks at views, because layout, paging and
 * the drawer's motion all happen in posted work. The bar and pager helpers look their views up by
 * id on every call, so they always return the current views.
 */
package com.book.bo.weird.talk.souvenir

import android.view.View
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.viewpager2.widget.ViewPager2
import com.book.bo.weird.talk.R
import com.book.bo.weird.talk.bo.Bo
import com.book.bo.weird.talk.ground.views.bottom_bar.BottomBar
import com.book.bo.weird.talk.ground.views.bottom_bar.BottomBarTab
import com.book.bo.weird.talk.souvenir.sub_page.service.ServiceV2Fragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FrameTest : UcTest() {
    private fun PresentPackActivity.bar() = findViewById<BottomBar>(R.id.mBottomBar)
    private fun PresentPackActivity.pager() = findViewById<ViewPager2>(R.id.mViewPager)

    /** Drives the drawer's slide: Robolectric draws no frames, which is where DrawerLayout moves it. */
    private fun PresentPackActivity.settle() = repeat(40) {
        // Forty rounds of 20 ms move the clock 800 ms in all, and each computeScroll call steps
        // the drawer's settle once.
        findViewById<DrawerLayout>(R.id.mRootContainer)!!.computeScroll()
        idle(20)
    }

    @Test
    fun drawerOpensOnResumeAndClosingFinishes() {
        login()
        val a = open { PresentPackActivity.entry(it) }.get()
        idle()
        // The plain entry opens the drawer by itself once the screen is resumed, so no swipe is
        // needed before closing it.
        assertTrue(a.findViewById<DrawerLayout>(R.id.mRootContainer).isDrawerOpen(GravityCompat.START))
        a.findViewById<View>(R.id.mCloseBackIcon).performClick()
        a.settle()
        // Closing the drawer finishes the whole activity, not only the panel.
        assertTrue(a.isFinishing)
        // The empty side closes it only on a second tap within a second.
        val b = open { PresentPackActivity.entry(it) }.get()
        idle()
        val side = b.findViewById<View>(R.id.emptyLayout)
        side.performClick()
        idle()
        b.settle()
        assertFalse(b.isFinishing)
        side.performClick()
        b.settle()
        assertTrue(b.isFinishing)
    }

    @Test
    fun pagesFollowConfigAndTheRequestedPageIsSelected() {
        // Four buttons, one of them with isOnHide true, so three tabs are expected. The order
        // given here decides which page sits at which tab position.
        server.config["buttonConfig"] = listOf(8 to false, 1 to true, 4 to false, 2 to false)
            .map { mapOf("id" to it.first, "isOnHide" to it.second) }
        login()
        val a = open { PresentPackActivity.entryUserCenter(it) }.get()
        idle()
        // entryUserCenter asks for position 1, and the bar and the pager must agree on it.
        assertEquals(3, a.bar().childCount)
        assertEquals(1, a.bar().currentItemPosition)
        assertEquals(1, a.pager().currentItem)
        // Tabs and pager follow each other.
        a.bar().getChildAt(2).performClick()
        idle()
        assertEquals(2, a.pager().currentItem)
        a.pager().currentItem = 0
        idle()
        assertEquals(0, a.bar().currentItemPosition)
        val titles = listOf(R.string.bo_gift_floating_store_exchange, R.string.bo_gift_floating_profile, R.string.bo_gift_floating_service)
        // Each tab's first TextView holds its title, read in bar order from position 0 to 2.
        assertEquals(titles.map { a.getString(it) }, (0..2).map { a.bar().getChildAt(it).views<android.widget.TextView>()[0].text.toString() })
        val s = open { PresentPackActivity.entryService(it) }.get()
        idle()
        // entryService selects the last of the three tabs.
        assertEquals(2, s.bar().currentItemPosition)
    }

    @Test
    fun badgesFollowMenuRedAndLoggedOutUserGetsOnlyService() {
        login()
        val a = open { PresentPackActivity.entry(it) }.get()
        idle()
        // /menuRed: the gift page has unclaimed gifts, the others "0".
        val dots = (0 until a.bar().childCount).map { (a.bar().getChildAt(it) as BottomBarTab).getChildAt(1).visibility }
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE, View.GONE), dots)
        // With the user cleared before the screen opens, it falls back to a single page and hides
        // the bar.
        Bo.userEvent().userClear(null, false)
        val b = open { PresentPackActivity.entryUserCenter(it) }.get()
        idle()
        assertEquals(View.GONE, b.findViewById<View>(R.id.mBottomBarFrame).visibility)
        assertEquals(1, b.bar().childCount)
        assertTrue(b.find<ServiceV2Fragment>() != null)
        assertEquals(listOf(b.getString(R.string.bo_gift_floating_service)), b.text(R.id.mTitle))
    }
}

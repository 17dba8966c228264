/*
 * Checks the gift page of the user-centre screen against the test server: the gift list, the
 * banner, the broadcast line, the numbers on the float ball and claiming a gift. Waits poll until
 * answers from background calls have reached the data or the views.
 */
package com.book.bo.weird.talk.souvenir

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.book.bo.weird.talk.BoTestServer
import com.book.bo.weird.talk.R
import com.book.bo.weird.talk.bo.Bo
import com.book.bo.weird.talk.souvenir.sub_page.bag.PresentPackFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GiftBagTest : UcTest() {
    @Test
    fun giftListBannerFloatNumbersAndClaim() {
        val uid = login()
        // These account values are later expected on the float ball, where vip 3 shows as "V3".
        server.accounts.getValue(uid).apply { yz = 7; vip = 3 }
        // The game shows the float ball; /package hands it the user's numbers.
        val game = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        Bo.floatClick(game, "1")
        val a = open { PresentPackActivity.entry(it) }.get()
        val page = a.find<PresentPackFragment>()!!
        // The wait ends only once both of the server's gifts are in the page's data.
        BoTestServer.waitFor { page.mData.size == 2 }
        BoTestServer.waitFor { a.findViewById<View>(R.id.mBanner)?.isShown == true }
        assertEquals(listOf("Claim a gift to get its code."), a.text(R.id.mGiftBagBroadHorn))
        assertTrue(tree(game.window.decorView).any { it is TextView && it.text == "V3" })
        // Claiming the second gift shows its code from /gift.
        idle()
        // Claim buttons are found by id in list order, so rows[1] is the second gift, whose code
        // the server files under "2".
        val rows = a.findViewById<RecyclerView>(R.id.mRecyclerView)!!.views<View>().filter { it.id == R.id.cs_gb_item_get }
        rows[1].performClick()
        BoTestServer.waitFor { server.accounts.getValue(uid).giftCodes["2"] != null }
        BoTestServer.waitFor { a.text(R.id.mGiftCode) == listOf(server.accounts.getValue(uid).giftCodes["2"]) }
    }

    @Test
    fun emptyListShowsItsTextAndEmptyBannerStaysHidden() {
        login()
        server.gifts.clear()
        server.banners.clear()
        val a = open { PresentPackActivity.entry(it) }.get()
        BoTestServer.waitFor { tree(a.window.decorView).any { it is TextView && it.isShown && it.text == a.getString(R.string.bo_str_not_gift_bag) } }
        // The pause gives any banner answer time to arrive, and idle() runs what it posted.
        // Without it, the check could pass only because nothing has come back yet.
        Thread.sleep(300)
        idle()
        assertTrue(a.findViewById<View>(R.id.mBanner)?.isShown != true)
    }
}

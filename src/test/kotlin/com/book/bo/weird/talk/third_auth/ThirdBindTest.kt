/*
 * Taps each provider row on the account binding page, answers that provider's sign-in with a
 * canned result, and checks the open id the test server then keeps for the account. The answer
 * helpers and canned results are the top-level functions beside ThirdLoginTest. Tapping a row that
 * is already linked sends an unbind instead.
 */
package com.book.bo.weird.talk.third_auth

import android.app.Activity
import android.view.ViewGroup
import android.widget.ListView
import com.book.bo.weird.talk.BoTestServer
import com.book.bo.weird.talk.R
import com.book.bo.weird.talk.souvenir.PresentPackActivity
import com.book.bo.weird.talk.souvenir.UcTest
import com.book.bo.weird.talk.souvenir.sub_page.profile.ProfileFragment
import com.book.bo.weird.talk.souvenir.sub_page.profile.account_band.AccountBandSettingFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The third-party rows of account binding: each provider's result ends in /accountThird with its type and open id. */
@RunWith(RobolectricTestRunner::class)
class ThirdBindTest : UcTest() {
    @Test
    fun eachRowBindsItsAccountAndABoundRowUnbinds() {
        val uid = login()
        val a = open { PresentPackActivity.entryUserCenter(it) }.get()
        idle()
        val profile = a.find<ProfileFragment>()!!
        // The item with id "3" is found by its id, so its place in the list doesn't matter.
        BoTestServer.waitFor { profile.mList.size == 5 }
        val list = profile.requireView().findViewById<ListView>(R.id.mListView)
        list.performItemClick(null, list.headerViewsCount + profile.mList.indexOfFirst { it.id == "3" }, 0)
        idle()
        val rows = a.find<AccountBandSettingFragment>()!!.requireView().findViewById<ViewGroup>(R.id.funList)
        BoTestServer.waitFor { rows.childCount == 5 }
        // This is the server's live map for the account, so later reads see each bind and unbind.
        val thirds = server.accounts.getValue(uid).thirds
        // Rows: Facebook, LINE, Google, mobile, Twitter. Each tap waits for the list to reload.
        fun tap(row: Int, answer: Activity.() -> Unit, done: () -> Boolean) {
            val old = rows.getChildAt(row)
            old.performClick()
            a.answer()
            // A new row view at the same index shows the list was rebuilt after the call, not only
            // that the server changed.
            BoTestServer.waitFor { done() && rows.childCount == 5 && rows.getChildAt(row) !== old }
        }
        tap(0, { answerFacebook(Activity.RESULT_OK, facebookOk("fb-1")) }) { thirds["facebook"] == "fb-1" }
        tap(1, { answer(Activity.RESULT_OK, lineOk("U1", "L")) }) { thirds["line"] == "U1" }
        tap(2, { answer(Activity.RESULT_OK, googleOk("g-1", "G")) }) { thirds["google"] == "g-1" }
        // Twitter's numeric id 5 is kept as the string "5".
        tap(4, { answerTwitter(Activity.RESULT_OK, twitterOk(5L, "T")) }) { thirds["twitter"] == "5" }
        assertEquals(mapOf("facebook" to "fb-1", "line" to "U1", "google" to "g-1", "twitter" to "5"), thirds)
        // Tapping the linked LINE row again removes the binding. The tap still starts a sign-in
        // that has to be answered.
        tap(1, { answer(Activity.RESULT_OK, lineOk("U1", "L")) }) { "line" !in thirds }
        assertEquals(setOf("facebook", "google", "twitter"), thirds.keys)
        // A row the list reports linked (isLogin "1") unbinds; the others bind.
        assertEquals(listOf("bind", "bind", "bind", "bind", "unbind"), server.requests.filter { it.first == "/accountThird" }.map { it.second["type"] })
    }
}

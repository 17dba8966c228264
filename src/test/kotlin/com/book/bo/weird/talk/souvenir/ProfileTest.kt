/*
 * Checks the profile page of the user-centre screen: the header, the items that open sub-pages or
 * a web page, the cache item, account switching and binding a phone number by SMS code.
 * openProfile stores the screen and its profile fragment in fields and waits until the list
 * matches the server's items. tap and shown then work on that screen.
 */
package com.book.bo.weird.talk.souvenir

import com.book.bo.weird.talk.latestToast
import android.text.format.Formatter
import android.view.View
import android.widget.ListView
import com.book.bo.weird.talk.BoTestServer
import com.book.bo.weird.talk.R
import com.book.bo.weird.talk.bo.Bo
import com.book.bo.weird.talk.souvenir.sub_page.TitlePageFragment
import com.book.bo.weird.talk.souvenir.sub_page.profile.ProfileFragment
import com.book.bo.weird.talk.souvenir.sub_page.profile.account_band.AccountBandSettingFragment
import com.book.bo.weird.talk.souvenir.sub_page.profile.account_band.AccountBandWithMobileDialog
import com.book.bo.weird.talk.ground.views.EditTextWithDelete
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import com.book.bo.weird.talk.web.WebViewActivity
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProfileTest : UcTest() {
    private lateinit var a: PresentPackActivity
    private lateinit var p: ProfileFragment

    /**
     * The wait compares against the server's own item list, so items a test adds before opening
     * are counted too.
     */
    private fun openProfile() {
        a = open { PresentPackActivity.entryUserCenter(it) }.get()
        p = a.find()!!
        BoTestServer.waitFor { p.mList.size == server.profileItems.size }
    }

    /** Taps the profile item at index i (below the header). */
    private fun tap(i: Int) {
        idle()
        val list = a.findViewById<ListView>(R.id.mListView)!!
        // Adding headerViewsCount skips the header rows, so index 0 is the first profile item.
        list.performItemClick(null, i + list.headerViewsCount, 0)
        idle()
    }

    /**
     * Only shown views match, so a view hidden under another page is left out.
     */
    private fun shown(id: Int) = a.window.decorView.views<View>().filter { it.id == id && it.isShown }

    @Test
    fun headerItemsOpenTheirPagesAndGoBack() {
        val uid = login()
        // The added item becomes the sixth, at index 5, and it has no page of its own.
        server.profileItems.add(mapOf("id" to "9", "name" to "Site", "description" to "", "url" to "https://example.com/x"))
        openProfile()
        assertEquals(listOf("ann"), a.text(R.id.mInfoUserName))
        assertEquals(listOf(uid), a.text(R.id.mInfoUserAccount))
        // -1 stands for the notify icon rather than a list row. Each page must show its title,
        // close with its back arrow and leave the profile visible again.
        val pages = listOf(0 to "Account", 1 to a.getString(R.string.bo_m_password_setting),
            3 to a.getString(R.string.bo_m_on_line_issue), -1 to a.getString(R.string.bo_m_sys_msg))
        for ((i, title) in pages) {
            if (i < 0) { idle(); a.findViewById<View>(R.id.mNotify)!!.performClick(); idle() } else tap(i)
            assertEquals(listOf(title), a.text(R.id.mTitle))
            // single() fails if more than one back arrow is shown at once.
            shown(R.id.mNavBack).single().performClick()
            idle()
            assertNull(a.find<TitlePageFragment>())
            assertTrue(p.isVisible)
        }
        // Any other id opens its web target.
        tap(5)
        // This item starts another activity instead of a fragment. Its URL is searched for in
        // every extra, whatever the key.
        val web = shadowOf(a).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, web.component?.className)
        assertTrue(web.extras!!.keySet().any { web.extras!!.get(it) == "https://example.com/x" })
    }

    @Test
    fun cacheItemShowsSizeAndClears() {
        login()
        // 5000 bytes in the cache directory make item 4's size differ from the formatted zero.
        File(app.cacheDir, "bo_test_cache").writeBytes(ByteArray(5000))
        openProfile()
        val zero = Formatter.formatFileSize(app, 0)
        assertNotEquals(zero, p.mList[4].description)
        tap(4)
        // Clearing reloads the list, so the wait checks both the count and the new size.
        BoTestServer.waitFor { p.mList.size == 5 && p.mList[4].description == zero }
    }

    @Test
    fun switchAccountClearsUserClosesAndTellsTheGame() {
        login()
        var exited = false
        // The callback is set before the screen opens and set back to null at the end, so no later
        // test still holds it.
        Bo.userEvent().userLoginExit = com.book.bo.weird.talk.identify.proxy.IdentifyIntermediate.IUserLoginExit { exited = true }
        openProfile()
        a.findViewById<View>(R.id.mAccountSwitch)!!.performClick()
        // This is checked right after the click with no idle, so logging out, finishing and the
        // callback all happen within the click.
        assertTrue(Bo.userEvent().isLogOut && a.isFinishing && exited)
        Bo.userEvent().userLoginExit = null
    }

    @Test
    fun bindPhoneWithSmsCodeAndCountdown() {
        val uid = login()
        openProfile()
        tap(2)
        // Item 2 opens account binding, and its five provider rows come from the server.
        BoTestServer.waitFor { a.text(R.id.mTxt).size == 5 }
        assertEquals(listOf("Facebook", "LINE", "Google", "Mobile", "Twitter"), a.text(R.id.mTxt))
        // Row 3 is the mobile row.
        a.findViewById<android.view.ViewGroup>(R.id.funList)!!.getChildAt(3).performClick()
        idle()
        val d = a.find<AccountBandWithMobileDialog>()!!
        val v = d.requireView()
        v.findViewById<EditTextWithDelete>(R.id.mobileTv).setText("5550100")
        v.findViewById<View>(R.id.btn_mobile_reg_code).performClick()
        BoTestServer.waitFor { server.lastSmsCode("5550100") != null }
        // A number in brackets on the code button shows that the countdown started after the code
        // was sent.
        BoTestServer.waitFor { v.findViewById<android.widget.TextView>(R.id.btn_mobile_reg_code).text.toString().contains(Regex("\\(\\d+\\)")) }
        v.findViewById<EditTextWithDelete>(R.id.edt_mobile_reg_et).setText(server.lastSmsCode("5550100"))
        v.findViewById<View>(R.id.btn_mobile_banding).performClick()
        BoTestServer.waitFor { server.accounts.getValue(uid).phone == "5550100" }
        BoTestServer.waitFor { latestToast() == a.getString(R.string.bo_str_binding_success_hint) }
        idle()
        // After binding, the dialog closes but the binding settings page stays.
        assertNull(a.find<AccountBandWithMobileDialog>())
        assertTrue(a.find<AccountBandSettingFragment>() != null)
    }
}

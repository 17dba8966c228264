/*
 * Checks the store exchange tab of the user-centre screen: paged orders load into a table by
 * refresh and load-more, and failures are handled. Orders are made first through /pay. openStore
 * switches to the tab, and pull starts a refresh or load-more only after any earlier pull has
 * closed. The server is stopped and restarted on the same port to make pages fail and then
 * succeed.
 */
package com.book.bo.weird.talk.souvenir

import com.book.bo.weird.talk.latestToast
import com.bin.david.form.core.SmartTable
import com.book.bo.weird.talk.BoTestServer
import com.book.bo.weird.talk.R
import com.book.bo.weird.talk.ground.views.bottom_bar.BottomBar
import com.example.game.network.callback.successRaw
import com.example.game.network.ext.post
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StoreExchangeTest : UcTest() {
    /**
     * Places n web payments so the store has n orders. done is raised in each success callback,
     * and the wait holds until all n have answered.
     */
    private fun orders(n: Int) {
        var done = 0
        repeat(n) { i ->
            post("/pay").addParam("payType", "webpay").addParam("money", "1").addParam("info", "Gems $i")
                .asyncJsonString { successRaw { done++ } }
        }
        BoTestServer.waitFor { done == n }
    }

    /** Opens the user centre and taps the store exchange tab (the last in /config). */
    private fun openStore(): PresentPackActivity {
        val a = open { PresentPackActivity.entry(it) }.get()
        // Child 3 is the fourth tab of the default config.
        a.findViewById<BottomBar>(R.id.mBottomBar)!!.getChildAt(3).performClick()
        idle()
        return a
    }

    private fun PresentPackActivity.table() = window.decorView.views<SmartTable<*>>().first()
    /**
     * Returns zero while the table has no data.
     */
    private fun PresentPackActivity.rows() = table().tableData?.t?.size ?: 0
    private fun PresentPackActivity.pull(more: Boolean) {
        val r = findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!
        // A pull starts only once the last one has closed; the answer may come after an earlier idle, and the closing
        // animation needs the clock to move.
        BoTestServer.waitFor { idle(50); r.state == RefreshState.None }
        // autoLoadMore asks for the next page and autoRefresh asks for page 1. idle(3000) lets the
        // header or footer animation run.
        if (more) r.autoLoadMore() else r.autoRefresh()
        idle(3000)
    }

    @Test
    fun pagesLoadIntoTheTableAndLaterPageFaultsKeepTheRows() {
        login()
        orders(12)
        val a = openStore()
        // Ten of the twelve orders come on the first page, and the next page brings the last two.
        BoTestServer.waitFor { a.rows() == 10 }
        assertEquals(listOf("Apply for an exchange"), a.text(R.id.mApplyOrder))
        a.pull(more = true)
        BoTestServer.waitFor { a.rows() == 12 }
        // An empty later page leaves the rows.
        a.pull(more = true)
        BoTestServer.waitFor { idle(50); a.findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.state == RefreshState.None }
        assertEquals(12, a.rows())
        // A refresh starts again from page 1, in place of the rows.
        a.pull(more = false)
        BoTestServer.waitFor { a.rows() == 10 }
        // A failed later page only toasts; the rows stay in view and the page is asked for again.
        val port = server.port
        server.stop()
        a.pull(more = true)
        BoTestServer.waitFor { latestToast() == a.getString(R.string.bo_str_not_network) }
        idle()
        assertTrue(a.table().isShown)
        server.start(port)
        a.pull(more = true)
        // The failed page is asked for again, so the two missing rows arrive instead of being
        // skipped.
        BoTestServer.waitFor { a.rows() == 12 }
        // The server is stopped again so the next refresh fails.
        server.stop()
        // A failed refresh (first page) shows the error and closes the refresh header.
        a.pull(more = false)
        BoTestServer.waitFor { a.window.decorView.views<android.widget.TextView>().any { it.isShown && it.text == a.getString(R.string.bo_str_not_network) } }
        // The clock is moved on so the header can close before its state is checked.
        idle(3000)
        assertEquals(RefreshState.None, a.findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.state)
    }

    @Test
    fun emptyFirstPageShowsNoMessages() {
        login()
        val a = openStore()
        BoTestServer.waitFor { a.text(R.id.mApplyOrder) == listOf("Apply for an exchange") }
        // With no orders, the first page is empty and the no-message text shows, while the apply
        // button still appears.
        assertTrue(a.window.decorView.views<android.widget.TextView>().any { it.isShown && it.text == a.getString(R.string.bo_july_no_msg) })
    }
}

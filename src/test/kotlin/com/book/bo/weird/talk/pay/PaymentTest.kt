/*
 * Walks the payment page end to end against the local GameServer: listing channels, choosing
 * vouchers and paying through each channel's mode. setUp starts the server, adds a payer account,
 * logs it in and installs a pay listener that turns each callback into a string in results, so
 * tests compare the exact order of success, error and end events. open() starts PaymentActivity
 * from a host activity and waits for the channel list; payWith() picks a channel, taps pay and
 * returns the intent the page started, if any. close() runs the rest of the lifecycle and returns
 * results, and channels are addressed by their position in the server's list.
 */
package com.book.bo.weird.talk.pay

import com.book.bo.weird.talk.latestToast
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import com.book.bo.server.GameServer
import com.book.bo.weird.talk.BoTestServer
import com.book.bo.weird.talk.R
import com.book.bo.weird.talk.additional.extra.ByAndroidPayingActivity
import com.book.bo.weird.talk.additional.trade.ui.PayWebViewActivityPanel
import com.book.bo.weird.talk.bo.Bo
import com.book.bo.weird.talk.ground.bo_shape.AuthInfo
import com.book.bo.weird.talk.ground.bo_shape.AuthUser
import com.book.bo.weird.talk.ground.bo_shape.deal_param.PayParam
import com.book.bo.weird.talk.ground.views.loading_layout.LoadingLayout
import com.book.bo.weird.talk.pay.pop.VouchersItem
import com.book.bo.weird.talk.pay.pop.VouchersListPop
import com.book.bo.weird.talk.pay.proxy.PaymentProxy
import com.example.game.network.callback.success
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.net.URL
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PaymentTest {
    private lateinit var server: GameServer
    private lateinit var uid: String
    /**
     * Controller for the payment page under test. Each open() reassigns it, so pay always refers
     * to the latest page.
     */
    private lateinit var ctl: ActivityController<PaymentActivity>
    private val pay get() = ctl.get()
    /**
     * Pay listener events in order: success with pay type and money, error, or end.
     */
    private val results = mutableListOf<String>()

    @Before
    fun setUp() {
        server = BoTestServer.start()
        uid = server.addAccount("payer", "secret")
        logIn()
        Bo.onPaying().iPayListener = object : PaymentProxy.IPayListener {
            // Only payType and money are read from the success JSON, giving strings such as
            // success webpay 9.99.
            override fun success(json: String) { results += JSONObject(json).run { "success ${getString("payType")} ${getString("money")}" } }
            override fun error() { results += "error" }
            override fun payingEnd() { results += "end" }
        }
    }

    @After
    fun tearDown() = server.stop()

    private fun logIn() {
        var user: AuthUser? = null
        post("/login").addParam("user", "payer").addParam("pass", "secret")
            .asyncObj(ModulesClazz(AuthUser::class.java)) { success { user = it } }
        BoTestServer.waitFor { user != null }
        // The user is saved after the wait, so AuthInfo holds it before the payment page makes its
        // requests.
        AuthInfo.saveLogInUser(user)
    }

    /**
     * count defaults to the number of server channels; 0 skips the wait, for tests where the list
     * fails or comes back empty.
     */
    private fun open(count: Int = server.channels.size) {
        val game = Robolectric.buildActivity(Activity::class.java).setup().get()
        PaymentActivity.entry(game, PayParam().apply { money = "9.99"; info = "100 Gems" })
        ctl = Robolectric.buildActivity(PaymentActivity::class.java, shadowOf(game).nextStartedActivity).setup()
        // Waits until the adapter holds exactly count rows and the list is visible, so later picks
        // and reads see the loaded list.
        if (count > 0) BoTestServer.waitFor { list().adapter.count == count && list().visibility == View.VISIBLE }
    }

    /**
     * Moves the main looper clock ahead one second and runs whatever became due, before the
     * voucher and real-pay lines are read.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    private fun <T : View> v(id: Int): T = pay.findViewById(id)
    private fun text(id: Int) = v<TextView>(id).text.toString()
    private fun shown(id: Int) = v<View>(id).visibility == View.VISIBLE
    private fun list(root: View = pay.window.decorView) = root.findViewById<ListView>(R.id.mListView)
    /**
     * Builds a fresh row from the adapter with no convertView, so the row reflects the adapter's
     * current data, not a recycled view.
     */
    private fun row(lv: ListView, pos: Int) = lv.adapter.getView(pos, null, lv)
    /**
     * Fires the list's item click with the fresh row, and with both position and id set to pos.
     */
    private fun pick(lv: ListView, pos: Int) = lv.performItemClick(row(lv, pos), pos, pos.toLong())
    /**
     * A channel's check mark is the selected state of cb_pay_check in its row.
     */
    private fun checked(pos: Int) = row(list(), pos).findViewById<View>(R.id.cb_pay_check).isSelected

    /** The state LoadingLayout shows: the content (its list) or a state view. */
    private fun state(l: LoadingLayout) = (0 until l.childCount).map { l.getChildAt(it) }.single { it.visibility == View.VISIBLE }

    /** Pays with channel pos and returns the page PayAid starts for its result. */
    private fun payWith(pos: Int): Intent? {
        pick(list(), pos)
        // Counts toasts before paying, so a new toast can be told apart from earlier ones.
        val toasts = ShadowToast.shownToastCount()
        v<View>(R.id.pay_btn).performClick()
        // The wait ends on any of three outcomes: the page finishes, it starts another activity,
        // or it shows a toast. The peek leaves the intent queued for the return below.
        BoTestServer.waitFor { pay.isFinishing || shadowOf(pay).peekNextStartedActivity() != null || ShadowToast.shownToastCount() > toasts }
        // Null when paying only toasted or finished without starting a page.
        return shadowOf(pay).nextStartedActivity
    }

    private fun close(): List<String> {
        assertTrue(pay.isFinishing)
        // results is returned after destroy, so events sent during pause, stop or destroy are part
        // of the returned list.
        ctl.pause().stop().destroy()
        return results
    }

    private fun openVouchers(): VouchersListPop {
        v<View>(R.id.mVouchersDropPop).performClick()
        val root = pay.window.decorView as ViewGroup
        // The voucher pop is added to the decor view as its last child, which is where it is
        // looked up.
        val pop = root.getChildAt(root.childCount - 1) as VouchersListPop
        // Waits until the pop's loading layout shows something other than its progress bar: the
        // list, or an empty or error view.
        BoTestServer.waitFor { state(pop.findViewById(R.id.mLoading)) !is ProgressBar }
        return pop
    }

    @Test
    fun channelsListFirstCheckedAndPickingMovesTheCheckAndVoucherLine() {
        open()
        assertEquals("100 Gems\t$9.99", text(R.id.pay_order_tv))
        // The first channel starts checked and the second does not.
        assertEquals(listOf(true, false), listOf(checked(0), checked(1)))
        settle()
        assertTrue(shown(R.id.mVouchers) && shown(R.id.mRealPayTxt))
        // With the first channel, the voucher row and the real-pay line are shown, and the account
        // starts with two vouchers.
        assertEquals("Vouchers / 2 available", text(R.id.mVouchersTitle) + " / " + text(R.id.mVouchersDes))
        assertEquals("To pay $9.99", text(R.id.mRealPayTxt))

        pick(list(), 1)
        settle()
        assertEquals(listOf(false, true), listOf(checked(0), checked(1)))
        // Picking channel 1 moves the check mark and hides both the voucher row and the real-pay
        // line.
        assertFalse(shown(R.id.mVouchers) || shown(R.id.mRealPayTxt))
    }

    @Test
    fun failedListShowsTheErrorWhoseRetryAsksAgainAndAnEmptyListTheEmptyState() {
        // With no logged-in user and no channels, the list request fails and the loading layout
        // shows the Please log in error.
        AuthInfo.saveLogInUser(null)
        server.channels.clear()
        open(0)
        val loading = v<LoadingLayout>(R.id.mLoading)
        BoTestServer.waitFor { (state(loading) as? TextView)?.text == "Please log in" }
        logIn()
        // Clicking the error view retries. With the user back but no channels, the result is the
        // empty state, a TextView with no text.
        state(loading).performClick()
        BoTestServer.waitFor { state(loading) is TextView && (state(loading) as TextView).text.isEmpty() }
        assertEquals(0, list().adapter.count)
    }

    @Test
    fun vouchersFilterZeroValueRulesAndChoosingChangesTheRealPay() {
        val vouchers = server.accounts.getValue(uid).vouchers
        // Adds a zero-value voucher and one worth 10.00, more than the 9.99 to pay, alongside the
        // account's two existing ones.
        vouchers += listOf(GameServer.Voucher("zero", "Used up", 0.0), GameServer.Voucher("big", "10.00 off", 10.0))
        open()
        var pop = openVouchers()
        val lv = list(pop)
        // Only vouchers worth less than the 9.99 to pay stay, and zero-value ones, shown greyed.
        assertEquals(listOf("1.00 off", "5.00 off", "Used up"), (0 until lv.adapter.count).map { (lv.adapter.getItem(it) as VouchersItem).name })
        // Greyed out means row 2 shows mText2 in place of mText.
        assertTrue(row(lv, 2).findViewById<View>(R.id.mText2).visibility == View.VISIBLE && row(lv, 2).findViewById<View>(R.id.mText).visibility != View.VISIBLE)
        pick(lv, 2)
        // Tapping the zero-value row keeps the pop open. Tapping 5.00 off closes it, and the
        // amount to pay becomes 9.99 - 5.00 = 4.99.
        assertTrue(pop.parent != null)
        pick(lv, 1)
        assertTrue(pop.parent == null)
        assertEquals("5.00 off" to "To pay $4.99", text(R.id.mVouchersDropPop) to text(R.id.mRealPayTxt))

        pop = openVouchers()
        // When the pop reopens, the row of the current voucher is marked selected; tapping it
        // again deselects it, which clears the label and restores 9.99.
        assertTrue(row(list(pop), 1).findViewById<View>(R.id.mText).isSelected)
        pick(list(pop), 1)
        assertEquals("" to "To pay $9.99", text(R.id.mVouchersDropPop) to text(R.id.mRealPayTxt))

        // A lone zero-value voucher counts as none.
        val all = vouchers.toList()
        // all is a snapshot copy, used to restore the list after this case.
        vouchers.retainAll { it.id == "zero" }
        pop = openVouchers()
        assertEquals(pop.context.getString(R.string.no_vouchers), (state(pop.findViewById(R.id.mLoading)) as TextView).text)
        // Tapping the background dismisses the pop without choosing anything.
        pop.findViewById<View>(R.id.mBackground).performClick()

        vouchers.clear(); vouchers.addAll(all)
        pick(list(openVouchers()), 0)
        // Row 0 is 1.00 off, so 9.99 - 1.00 = 8.99 is to pay, and that is also the money the
        // server's order records.
        assertEquals("To pay $8.99", text(R.id.mRealPayTxt))
        payWith(0)
        assertEquals("8.99", server.orders.last().money)
        // After paying with a voucher, three of the four remain on the account, in the order
        // shown.
        assertEquals(listOf("$uid-5", "zero", "big"), vouchers.map { it.id })
    }

    @Test
    fun webviewModeReportsThePageResultOrClosesOnBack() {
        open()
        // Channel 0 pays in webview mode: the page started is PayWebViewActivityPanel, loading the
        // new order's page.
        val page = payWith(0)!!
        val o = server.orders.last()
        assertEquals(PayWebViewActivityPanel::class.java.name, page.component!!.className)
        val panel = Robolectric.buildActivity(PayWebViewActivityPanel::class.java, page).setup().get()
        val web = shadowOf(panel.findViewById<WebView>(R.id.mWebView))
        assertTrue(web.lastLoadedUrl.endsWith("/order.html?id=${o.order}"))
        assertEquals("webpay", panel.findViewById<TextView>(R.id.mTitle).text)
        (web.getJavascriptInterface("BoPay") as PayWebViewActivityPanel.PayJs).payResult(true)
        assertTrue(panel.isFinishing)
        // Passes the panel's result code and intent back to the payment page as the answer to its
        // request, which yields success and then end.
        shadowOf(pay).receiveResult(page, shadowOf(panel).resultCode, shadowOf(panel).resultIntent)
        assertEquals(listOf("success webpay 9.99", "end"), close())

        results.clear()
        open()
        val back = payWith(0)!!
        val panel2 = Robolectric.buildActivity(PayWebViewActivityPanel::class.java, back).setup().get()
        // Going back from the panel yields only end, with no success or error.
        panel2.findViewById<View>(R.id.mBack).performClick()
        shadowOf(pay).receiveResult(back, shadowOf(panel2).resultCode, shadowOf(panel2).resultIntent)
        assertEquals(listOf("end"), close())
    }

    @Test
    fun browserModeOpensTheOrderUrlOrToastsWhenNothingCanOpenIt() {
        open()
        // Channel 1 opens the order in a browser. With none installed, nothing starts and the URL
        // error toast is shown.
        assertEquals(null, payWith(1))
        assertEquals(pay.getString(R.string.bo_str_url_error_and_retry_hint), latestToast())
        settle()
        assertFalse(shown(R.id.mPayDialog))

        val browser = ComponentName("org.example.browser", "org.example.browser.Main")
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        pm.addActivityIfNotPresent(browser)
        // Registers a component for VIEW on http, so the order URL now resolves.
        pm.addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme("http"); addCategory(Intent.CATEGORY_DEFAULT) })
        val view = payWith(1)!!
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertTrue(view.dataString!!.endsWith("/order.html?id=${server.orders.last().order}"))
        // Handing the order off to a browser reports nothing to the listener and leaves the
        // payment page open.
        assertTrue(results.isEmpty() && !pay.isFinishing)
    }

    @Test
    fun yxpaySucceedsAtOnceAndCustomOpensTheConversionPage() {
        open()
        // Channel 2, yxpay, starts no page and reports success and then end at once.
        assertEquals(null, payWith(2))
        assertEquals(listOf("success yxpay 9.99", "end"), close())

        results.clear()
        open()
        val page = payWith(3)!!
        assertTrue(server.orders.size == 1 && page.getStringExtra("payType") == "custom")
        val url = page.getStringExtra("url")!!
        // The URL points at the local server's conversion path, and fetching it returns a page
        // naming the order and its amount.
        assertTrue(url.startsWith("http://127.0.0.1:${server.port}/conversion?/conversion.html&"))
        assertTrue(URL(url).readText().contains("Order ${server.orders.last().order}: 9.99"))
        assertEquals("custom", server.orders.last().payType)
        val panel = Robolectric.buildActivity(PayWebViewActivityPanel::class.java, page).setup().get()
        assertEquals(url, shadowOf(panel.findViewById<WebView>(R.id.mWebView)).lastLoadedUrl)
        (shadowOf(panel.findViewById<WebView>(R.id.mWebView)).getJavascriptInterface("BoPay") as PayWebViewActivityPanel.PayJs).payResult(false)
        // payResult(false) on the bridge turns into error and then end once the result reaches the
        // payment page.
        shadowOf(pay).receiveResult(page, shadowOf(panel).resultCode, shadowOf(panel).resultIntent)
        assertEquals(listOf("error", "end"), close())
    }

    @Test
    fun inAppPageGetsTheOrderAndAnUnknownModeEndsWithoutAResult() {
        // Appends a fifth channel in miniprogram mode, which puts it at position 4.
        server.channels += GameServer.Channel("mini", "Mini program", "miniprogram", false)
        open()
        val page = payWith(4)!!
        assertEquals(ByAndroidPayingActivity::class.java.name, page.component!!.className)
        val data = JSONObject(page.getStringExtra("data")!!)
        assertEquals("mini", data.getString("payType"))
        // The data extra is JSON holding the channel's payType and a nested dataJson string whose
        // order field matches the server's latest order.
        assertEquals(server.orders.last().order, JSONObject(data.getString("dataJson")).getString("order"))
        // The mini program's own SDK takes over: the page stays.
        assertFalse(Robolectric.buildActivity(ByAndroidPayingActivity::class.java, page).setup().get().isFinishing)

        // Reuses that data with every miniprogram replaced by an unknown mode, and the in-app page
        // then finishes at once with RESULT_CANCELED and no intent.
        val other = ByAndroidPayingActivity.createIntent(pay, data.toString().replace("miniprogram", "other"))
        val inApp = Robolectric.buildActivity(ByAndroidPayingActivity::class.java, other).setup().get()
        assertTrue(inApp.isFinishing)
        assertEquals(Activity.RESULT_CANCELED to null, shadowOf(inApp).resultCode to shadowOf(inApp).resultIntent)
        // A cancelled result with no data reaches the listener as error and then end.
        shadowOf(pay).receiveResult(page, Activity.RESULT_CANCELED, null)
        assertEquals(listOf("error", "end"), close())
    }
}

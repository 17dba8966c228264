/*
 * Drives AuthActivity end to end against the loopback server. setUp starts the server and records
 * the game's logins. open starts the screen through its entry call and builds the activity from
 * the started intent. The helpers find the panel on top of the panel stack, the account and phone
 * forms, and XPopup popups attached to the decor view. Each test acts through views as a user
 * would, waits with BoTestServer.waitFor for the server round trip, then checks the logins list,
 * what AuthInfo stored, and the server's recorded requests and accounts. idle advances the main
 * looper's clock, so timed work such as the countdown runs without real waiting.
 */
package com.book.bo.weird.talk.identify

import com.book.bo.weird.talk.latestToast
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import com.blankj.utilcode.util.ClipboardUtils
import com.book.bo.server.GameServer
import com.book.bo.weird.talk.BoTestServer
import com.book.bo.weird.talk.R
import com.book.bo.weird.talk.aid.calling_code.CountryCodePanelPop
import com.book.bo.weird.talk.aid.calling_code.CountryCodingV2
import com.book.bo.weird.talk.bo.Bo
import com.book.bo.weird.talk.ground.bo_shape.AuthInfo
import com.book.bo.weird.talk.ground.views.abs_view_panel.ViewPanelRootView
import com.book.bo.weird.talk.identify.user_account_switch.HistoryAccountViewPop
import com.book.bo.weird.talk.identify.user_account_switch.TokenAuthViewPanel
import com.book.bo.weird.talk.identify.view_panel.AuthViewPanel
import com.book.bo.weird.talk.identify.view_panel.ContactSeverPop
import com.book.bo.weird.talk.identify.view_panel.ForgetPassWordViewPanel
import com.book.bo.weird.talk.identify.view_panel.SignUpViewPanel
import com.book.bo.weird.talk.web.view_holder.UserDealPanel
import com.lxj.xpopup.core.BasePopupView
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private lateinit var server: GameServer
    private lateinit var logins: MutableList<JSONObject>
    /**
     * JUnit makes a new instance for each test, so this reads each test's new application.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = BoTestServer.start()
        logins = BoTestServer.recordLogins()
    }

    @After
    fun tearDown() = server.stop()

    private fun open(): AuthActivity {
        AuthActivity.entry(app)
        // entry only queues an intent on the application. Building the activity from that intent
        // is what runs its onCreate and shows the panels.
        return Robolectric.buildActivity(AuthActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }

    /**
     * The panel on top of the root container's stack; its mProxy tells which panel is showing.
     */
    private fun AuthActivity.top() = findViewById<ViewPanelRootView>(R.id.mRootContainer).lastViewHolderContentView
    private fun AuthActivity.account(): View = findViewById(R.id.mAccountLayout)
    private fun AuthActivity.mobile(): View = findViewById(R.id.mMobileLayout)
    /**
     * XPopup popups are added as children of the decor view, so the last one of type T is the most
     * recent; the result is null when none is showing.
     */
    private inline fun <reified T : BasePopupView> AuthActivity.popup(): T? =
        (window.decorView as ViewGroup).let { d -> (0 until d.childCount).map { d.getChildAt(it) } }.filterIsInstance<T>().lastOrNull()

    private fun View.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    /**
     * performClick returns false when no click listener is set, so the assert fails on a click
     * that did nothing.
     */
    private fun View.click(id: Int) = assertTrue(findViewById<View>(id).performClick())
    /**
     * Strings are read through Bo.languageContext so that they match the language the SDK shows,
     * which languageButtonTogglesAndRedrawsThePanel changes.
     */
    private fun str(id: Int) = Bo.languageContext().getString(id)
    /**
     * idleFor moves the looper's clock forward, so delayed posts run without waiting in real time.
     */
    private fun idle(ms: Long = 300) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun loginAccount(user: String, pass: String): AuthActivity = open().apply {
        // When saved accounts exist, the screen opens on TokenAuthViewPanel; rl_other_login
        // switches to the account form first.
        if (top()!!.mProxy is TokenAuthViewPanel) top()!!.click(R.id.rl_other_login)
        account().type(R.id.ext_account, user)
        account().type(R.id.ext_pass, pass)
        account().click(R.id.btn_login)
    }

    @Test
    fun accountLoginSavesTheUserTellsTheGameAndCloses() {
        val uid = server.addAccount("amy", "pw1")
        val a = loginAccount("amy", "bad")
        BoTestServer.waitFor { latestToast() == "Wrong account or password" }
        assertTrue(logins.isEmpty())
        assertNull(AuthInfo.getLogInUser())
        assertTrue(AuthInfo.getAccountList().isEmpty())
        // After the refusal the same activity stays open, so the retry reuses its form.
        a.account().type(R.id.ext_pass, "pw1")
        a.account().click(R.id.btn_login)
        BoTestServer.waitFor { logins.isNotEmpty() }
        // The userid the game receives, the saved user and the first saved account all come from
        // the one successful login.
        assertEquals(uid, logins[0].getString("userid"))
        assertEquals(uid, AuthInfo.userid)
        assertEquals("amy", AuthInfo.getAccountList()[0].user)
        assertTrue(a.isFinishing)
    }

    @Test
    fun phoneLoginRefusesBadNumbersCountsDownAndLogsIn() {
        val a = open()
        val m = a.mobile()
        val codeBtn = m.findViewById<TextView>(R.id.btn_mobile_reg_code)
        // An empty number is refused with one hint. After CN is picked, the seven-digit 1380013 is
        // refused with another.
        m.click(R.id.btn_mobile_reg_code)
        assertEquals(app.getString(R.string.bo_str_illegal_phone_number_hint_1), latestToast())
        m.click(R.id.mCountryCode)
        val pop = a.popup<CountryCodePanelPop>()!!
        val lv = pop.findViewById<ListView>(R.id.mListView)
        val cn = CountryCodingV2.all().indexOfFirst { it.code == "CN" }
        // The row is clicked with a view taken from the adapter, at CN's index in
        // CountryCodingV2.all(); choosing a row closes the popup.
        lv.performItemClick(lv.adapter.getView(cn, null, lv), cn, cn.toLong())
        assertNull(a.popup<CountryCodePanelPop>())
        assertEquals("+86", m.findViewById<TextView>(R.id.tvCountryCode).text.toString())
        m.type(R.id.mobileTv, "1380013")
        m.click(R.id.btn_mobile_reg_code)
        assertEquals(app.getString(R.string.bo_str_illegal_phone_number_hint), latestToast())
        idle(1000)
        // After a second of looper time, no /sms request has been sent and the button is still
        // clickable: refused numbers neither send a code nor start the countdown.
        assertTrue(server.requests.none { it.first == "/sms" })
        assertTrue(codeBtn.isClickable)

        m.type(R.id.mobileTv, "13800138000")
        m.click(R.id.btn_mobile_reg_code)
        BoTestServer.waitFor { !codeBtn.isClickable }
        // The countdown starts at 60. After 30.5 s of looper time it reads 30; after another 31 s
        // (61.5 s in all) it has ended, and the button reads reget and is clickable again.
        assertEquals(str(R.string.bo_str_reget_verification_code_count_down).format("60"), codeBtn.text.toString())
        idle(30_500)
        assertEquals(str(R.string.bo_str_reget_verification_code_count_down).format("30"), codeBtn.text.toString())
        assertFalse(codeBtn.isClickable)
        idle(31_000)
        assertTrue(codeBtn.isClickable)
        assertEquals(str(R.string.bo_str_reget), codeBtn.text.toString())

        // The code is the one the server recorded for this number.
        m.type(R.id.edt_mobile_reg_et, server.lastSmsCode("13800138000")!!)
        m.click(R.id.txt_mobile_verify_next)
        BoTestServer.waitFor { logins.isNotEmpty() }
        val acc = server.accounts.getValue(logins[0].getString("userid"))
        assertEquals("13800138000", acc.phone)
        // single also requires exactly one /sms and one /mobile request, both carrying +86 as
        // sms_area.
        assertEquals("+86", server.requests.single { it.first == "/sms" }.second["sms_area"])
        assertEquals("+86", server.requests.single { it.first == "/mobile" }.second["sms_area"])
        assertTrue(a.isFinishing)
    }

    @Test
    fun registerChecksInOrderThenCreatesTheAccount() {
        val a = open()
        a.account().click(R.id.ll_register)
        val p = a.top()!!
        assertTrue(p.mProxy is SignUpViewPanel)
        // Each click shows the first check that fails: empty fields, then the missing
        // confirmation, then the mismatch. The server has no account until all of them pass.
        p.click(R.id.cs_login)
        assertEquals(str(R.string.bo_str_name_or_password_not_null_hint), latestToast())
        p.type(R.id.mAccountTv, "neo")
        p.type(R.id.ext_pass, "pw")
        p.click(R.id.cs_login)
        assertEquals(str(R.string.bo_str_comfirm_password_title), latestToast())
        p.type(R.id.cs_confirm_pass, "px")
        p.click(R.id.cs_login)
        assertEquals(str(R.string.bo_str_password_unequal_hint), latestToast())
        assertTrue(server.accounts.isEmpty())
        p.type(R.id.cs_confirm_pass, "pw")
        p.click(R.id.cs_login)
        BoTestServer.waitFor { logins.isNotEmpty() }
        // isRegister in the user JSON tells the game that this login created the account.
        assertTrue(logins[0].getBoolean("isRegister"))
        assertEquals("pw", server.accounts.values.single { it.user == "neo" }.pass)
        assertEquals("neo", AuthInfo.getLogInUser().user)
        assertTrue(a.isFinishing)
    }

    @Test
    fun forgottenPasswordResetsItWithTheSmsCode() {
        val uid = server.addAccount("bob", "old")
        // The account is given a phone number, so the SMS reset has a number to match.
        server.accounts.getValue(uid).phone = "0912345678"
        val a = open()
        a.account().click(R.id.ll_forget)
        val p = a.top()!!
        assertTrue(p.mProxy is ForgetPassWordViewPanel)
        p.type(R.id.mobileTv, "0912345678")
        p.click(R.id.cs_auth_code_btn)
        BoTestServer.waitFor { server.lastSmsCode("0912345678") != null }
        p.type(R.id.cs_auth_code, server.lastSmsCode("0912345678")!!)
        p.type(R.id.ext_pass, "new")
        p.click(R.id.cs_login)
        // Both waits are needed: the server's password changes first, then the success toast
        // appears. After idle, the panel stack is back on the login form.
        BoTestServer.waitFor { server.accounts.getValue(uid).pass == "new" }
        BoTestServer.waitFor { latestToast() == str(R.string.bo_str_reset_password_success_hint) }
        idle()
        assertTrue(a.top()!!.mProxy is AuthViewPanel)
    }

    @Test
    fun guestLoginFromTheFastLoginPanel() {
        val a = open()
        // Guest login is reached through tv_other_login in the fast login card and confirmed with
        // btn_dialog_s. The server's new account records a device.
        a.findViewById<View>(R.id.july_login_fl).click(R.id.tv_other_login)
        a.top()!!.click(R.id.btn_dialog_s)
        BoTestServer.waitFor { logins.isNotEmpty() }
        assertTrue(server.accounts.getValue(logins[0].getString("userid")).device.isNotEmpty())
        assertTrue(a.isFinishing)
    }

    private fun saveTwoAccounts(): Pair<String, String> {
        val amy = server.addAccount("amy", "p")
        val bob = server.addAccount("bob", "p")
        loginAccount("amy", "p"); BoTestServer.waitFor { logins.size == 1 }
        // Separates the two logins in time. bob, logged in last, is then the first saved account
        // shown, as the tests below expect.
        Thread.sleep(5)
        loginAccount("bob", "p"); BoTestServer.waitFor { logins.size == 2 }
        // Logs out while keeping the saved accounts, and clears the recorded logins, so a test
        // starts with two saved accounts and no user.
        Bo.userEvent().userClear(null, false)
        logins.clear()
        return amy to bob
    }

    private fun AuthActivity.accountPop(): HistoryAccountViewPop {
        top()!!.click(R.id.mUserList)
        // The popup is attached later, so waitFor polls for it. idle(100) then lets its list lay
        // out the rows that callers read by child index.
        BoTestServer.waitFor { popup<HistoryAccountViewPop>() != null }
        idle(100)
        return popup()!!
    }

    @Test
    fun savedAccountsArePickedDeletedAndLoggedInByToken() {
        val (amy, _) = saveTwoAccounts()
        val a = open()
        val p = a.top()!!
        assertTrue(p.mProxy is TokenAuthViewPanel)
        val name = p.findViewById<TextView>(R.id.tv_username)
        assertEquals("bob", name.text.toString())
        // Row 1 is amy and row 0 is bob; picking a row puts that name in the panel. Deleting row 0
        // leaves amy chosen, and the token login then keeps only amy in the saved list.
        a.accountPop().findViewById<ListView>(R.id.mListView).let { it.performItemClick(it.getChildAt(1), 1, 1) }
        assertEquals("amy", name.text.toString())
        a.accountPop().findViewById<ListView>(R.id.mListView).getChildAt(0).click(R.id.img_login_delete)
        assertEquals("amy", name.text.toString())
        p.click(R.id.btn_login)
        BoTestServer.waitFor { logins.isNotEmpty() }
        assertEquals(amy, logins[0].getString("userid"))
        assertEquals(listOf("amy"), AuthInfo.getAccountList().map { it.user })
        assertTrue(a.isFinishing)
    }

    @Test
    fun expiredTokenAndDeletingTheLastAccountOpenTheLoginForm() {
        saveTwoAccounts()
        // Keeps one saved account and expires its token on the server, so the token login is
        // refused.
        AuthInfo.setAccounts(AuthInfo.getAccountList().take(1))
        server.expireToken(AuthInfo.getAccountList()[0].token)
        val a = open()
        a.top()!!.click(R.id.btn_login)
        BoTestServer.waitFor { a.top()!!.mProxy is AuthViewPanel }
        assertEquals("Your login has expired, please log in again", latestToast())
        assertTrue(logins.isEmpty())
        // back closes the login form over the saved accounts, then the screen
        a.onBackPressed()
        assertTrue(a.top()!!.mProxy is TokenAuthViewPanel)
        assertFalse(a.isFinishing)
        // Deleting the only saved account leaves the form on top, and two backs are then needed to
        // finish the screen.
        a.accountPop().findViewById<ListView>(R.id.mListView).getChildAt(0).click(R.id.img_login_delete)
        assertTrue(a.top()!!.mProxy is AuthViewPanel)
        a.onBackPressed()
        a.onBackPressed()
        assertTrue(a.isFinishing)
    }

    @Test
    fun agreementPromptHoldsTheLoginUntilAgreed() {
        server.addAccount("amy", "p")
        val a = open()
        a.findViewById<android.widget.CheckBox>(R.id.checkbox).isChecked = false
        a.account().type(R.id.ext_account, "amy")
        a.account().type(R.id.ext_pass, "p")
        // Waits for gameApiUrl, since the agreement text checked below starts with its protocol.
        BoTestServer.waitFor { Bo.configurator.gameApiUrl != null }
        a.account().click(R.id.btn_login)
        val tips = a.popup<AuthAlertDialog>()!!.findViewById<TextView>(R.id.tv_message_content).text.toString()
        assertTrue(tips, tips.startsWith(server.protocol))
        // Declining closes the prompt, and no login follows even after looper and real time pass.
        // Agreeing on the next try logs in and records the agreement.
        a.popup<AuthAlertDialog>()!!.click(R.id.btn_nu_agree)
        assertNull(a.popup<AuthAlertDialog>())
        idle(); Thread.sleep(300); idle()
        assertTrue(logins.isEmpty())
        assertFalse(a.isUserIdealAgree())
        a.account().click(R.id.btn_login)
        a.popup<AuthAlertDialog>()!!.click(R.id.btn_agree)
        BoTestServer.waitFor { logins.isNotEmpty() }
        assertTrue(a.isUserIdealAgree())
        assertTrue(a.isFinishing)
    }

    @Test
    fun policyAndServicePagesOpenAndBackClosesThemFirst() {
        val a = open()
        val card = a.findViewById<View>(R.id.july_login_fl)
        // Both pages load from the server's port with a game query, and back closes the page
        // before it closes the screen.
        for ((id, page) in listOf(R.id.tv_policy to "/policy.html", R.id.tv_server to "/service.html")) {
            card.click(id)
            val p = a.top()!!
            assertTrue(p.mProxy is UserDealPanel)
            val url = shadowOf(p.findViewById<WebView>(R.id.mWebView)).lastLoadedUrl
            assertTrue(url, url.startsWith("http://127.0.0.1:${server.port}$page?game="))
            a.onBackPressed()
            assertTrue(a.top()!!.mProxy is AuthViewPanel)
            assertFalse(a.isFinishing)
        }
        a.onBackPressed()
        assertTrue(a.isFinishing)
    }

    @Test
    fun languageButtonTogglesAndRedrawsThePanel() {
        val a = open()
        // The SDK starts in English, so the first press switches to zh and the second back to en.
        // Each press sets the SDK locale, the app's locale list and the language context together.
        for (lang in listOf("zh", "en")) {
            val card = a.findViewById<View>(R.id.july_login_fl)
            card.click(R.id.mBoLang)
            assertEquals(lang, Bo.locale().language)
            assertEquals(lang, AppCompatDelegate.getApplicationLocales().toLanguageTags())
            assertEquals(Bo.locale(), Bo.languageContext().resources.configuration.locales[0])
            assertEquals(if (lang == "zh") "帳號" else "Account", str(R.string.bo_txt_account))
            // the panel is inflated anew, its tabs and forms working
            assertTrue(card !== a.findViewById<View>(R.id.july_login_fl))
            assertTrue(a.top()!!.mProxy is AuthViewPanel)
        }
    }

    @Test
    fun gameApiIsFetchedWhileUnsetAndContactPopupCopiesAnEntry() {
        // Clearing gameApiUrl makes opening the screen fetch it again. The contact popup then
        // lists the single entry the server returns, and its copy button puts that entry on the
        // clipboard.
        Bo.configurator.withGameApiUrl(null)
        val a = open()
        BoTestServer.waitFor { Bo.configurator.gameApiUrl != null }
        assertEquals(server.protocol, Bo.configurator.gameApiUrl.protocol)
        Bo.userEvent().enterServiceCenter(a)
        val pop = a.popup<ContactSeverPop>()!!
        BoTestServer.waitFor { pop.findViewById<ViewGroup>(R.id.mXGridLayout).childCount == 1 }
        val row = pop.findViewById<ViewGroup>(R.id.mXGridLayout).getChildAt(0)
        assertEquals("support@example.com", row.findViewById<TextView>(R.id.mTitle).text.toString())
        row.click(R.id.mCopy)
        assertEquals("support@example.com", ClipboardUtils.getText().toString())
        assertEquals(str(R.string.bo_july_copy), latestToast())
    }
}

/*
 * Checks the HTTP client against the local GameServer, which BoTestServer starts before each test
 * and which is stopped after it. Requests are built with post(...).addParam and sent with asyncObj
 * or asyncJsonString; their success, failure and cancel blocks write into locals that
 * BoTestServer.waitFor polls. Passing an activity to asyncObj ties a loading layout to that page,
 * so tests read its message view to see when it appears and when it is removed. Server-side state
 * such as accounts, SMS codes and tokens is read directly, or changed to force expiry.
 */
package com.book.bo.weird.talk.network

import com.book.bo.weird.talk.latestToast
import android.app.Activity
import android.widget.TextView
import com.book.bo.server.GameServer
import com.book.bo.weird.talk.BoTestServer
import com.book.bo.weird.talk.R
import com.book.bo.weird.talk.bo.Bo
import com.book.bo.weird.talk.ground.bo_shape.AuthInfo
import com.book.bo.weird.talk.ground.bo_shape.AuthUser
import com.book.bo.weird.talk.ground.bo_shape.deal_param.PayParam
import com.book.bo.weird.talk.identify.AuthActivity
import com.book.bo.weird.talk.identify.proxy.IdentifyIntermediate
import com.book.bo.weird.talk.pay.PaymentActivity
import com.example.game.network.callback.ResultError
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.callback.successRaw
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetAddress
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class NetworkTest {
    private lateinit var server: GameServer
    /**
     * Application context; its package metadata is where noConnectionCancels rewrites the host.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private fun page() = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Returns the loading message text, or null once the loading view has left the page.
     */
    private fun loadingMsg(a: Activity) = a.findViewById<TextView>(R.id.bo_loading_msg)?.text?.toString()

    @Before
    fun up() {
        server = BoTestServer.start()
    }

    @After
    fun down() {
        server.stop()
        // Drops the login listener a test installed, so it does not carry into the next test.
        Bo.userEvent().iLogInListener = null
    }

    @Test
    fun serverReadsTheSealedParamsAndResultsReachTheirCallbacks() {
        val a = page()
        var user: AuthUser? = null
        post("/register").addParam("user", "neo").addParam("pass", "pw-1").addParam("verify", "pw-1")
            .asyncObj(a, ModulesClazz(AuthUser::class.java)) { success { user = it } }
        // The loading layout covers the page with its waiting message until the answer comes.
        assertEquals(a.getString(R.string.bo_july_state_layout_no_data), loadingMsg(a))
        // The loading message appears right after sending and is gone once the success callback
        // has run.
        BoTestServer.waitFor { user != null }
        assertNull(loadingMsg(a))
        // getValue throws if the server has no account under the returned userid, so this also
        // checks that the ids agree.
        val account = server.accounts.getValue(user!!.userid)
        assertEquals("neo" to "pw-1", account.user to account.pass)
        assertEquals("neo", user!!.user)

        var raw: String? = null
        // The raw body arrives as a string and is checked for a time of 60, while the server
        // records a code for that number.
        post("/sms").addParam("user", "5550100").addParam("type", "login").asyncJsonString { successRaw { raw = it } }
        BoTestServer.waitFor { raw != null }
        assertTrue(raw!!.contains("\"time\":60"))
        assertNotNull(server.lastSmsCode("5550100"))

        var error: ResultError? = null
        post("/login").addParam("user", "neo").addParam("pass", "wrong")
            .asyncObj(a, ModulesClazz(AuthUser::class.java)) { failure { error = it } }
        BoTestServer.waitFor { error != null }
        // A wrong password reaches failure with the server's 401 code and message, and the loading
        // layout is removed on failure as well.
        assertEquals(401 to "Wrong account or password", error!!.code to error!!.msg)
        assertNull(loadingMsg(a))
    }

    @Test
    fun noConnectionCancels() {
        // Binds an ephemeral loopback port and closes it at once, leaving a port where nothing
        // listens for the client to reach.
        val port = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
        // Rewrites the bo_host metadata so requests go to that dead port. The refused connection
        // must then end in cancel, and the failure block throws if it is reached instead.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData.putString("bo_host", "http://127.0.0.1:$port")
        val a = page()
        var cancelled = false
        post("/login").addParam("user", "neo").asyncObj(a, ModulesClazz(AuthUser::class.java)) {
            cancel { cancelled = true }
            failure { throw AssertionError("failure instead of cancel") }
        }
        BoTestServer.waitFor { cancelled }
        assertNull(loadingMsg(a))
    }

    @Test
    fun expiredTokenLogsOutAndClosesTheOpenPaymentPage() {
        server.addAccount("ann", "pw1")
        var loggedOut = false
        Bo.userEvent().iLogInListener = object : IdentifyIntermediate.ILogInListener {
            override fun onLogIn(json: String) {}
            override fun onLogOut() { loggedOut = true }
        }
        post("/login").addParam("user", "ann").addParam("pass", "pw1")
            .asyncObj(ModulesClazz(AuthUser::class.java)) { success { AuthInfo.saveLogInUser(it) } }
        BoTestServer.waitFor { AuthInfo.getLogInUser() != null }
        // The token is marked expired on the server, so authenticated requests made after this
        // point are rejected.
        server.expireToken(AuthInfo.token)

        val host = page()
        PaymentActivity.entry(host, PayParam().apply { money = "4.99"; info = "100 Gems" })
        val pay = Robolectric.buildActivity(PaymentActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // Opening the payment page sends a request with the expired token, and the test waits
        // until the page finishes itself.
        BoTestServer.waitFor { pay.isFinishing }
        val login = shadowOf(pay).nextStartedActivity
        assertEquals(AuthActivity::class.java.name, login.component!!.className)
        // The login page opens with type out_token, the stored user is cleared, the listener's
        // onLogOut has run and the expiry message is toasted.
        assertEquals("out_token", login.getStringExtra("type"))
        assertNull(AuthInfo.getLogInUser())
        assertTrue(loggedOut)
        assertEquals("Your login has expired, please log in again", latestToast())
    }

    // A page paused and resumed at once (a dialog, the home key) is not finished by its own page-name broadcast.
    @Test
    fun aPageResumedSoonAfterAPauseStaysOpen() {
        val host = page()
        AuthActivity.entry(host)
        val login = Robolectric.buildActivity(AuthActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        // After the back-to-back pause and resume, draining the main looper runs any posted
        // broadcast work before isFinishing is read.
        login.pause().resume()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertFalse(login.get().isFinishing)
    }
}

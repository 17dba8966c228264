/*
 * Checks the SDK's background work against the loopback server. KKThreadProxy.onConfig starts the
 * config, badge, token and analytics requests, and page opens an activity for the work to act on.
 * Each test logs in through the SDK's own post helper, triggers the work, then waits for its
 * effects on the configurator, Hole's token flags, AuthInfo, toasts, logs and the server's request
 * counts. up resets Hole's two flags and down clears the role info, since both are held outside
 * the test instance.
 */
package com.book.bo.weird.talk.misc

import com.book.bo.weird.talk.latestToast
import android.app.Activity
import android.content.Intent
import android.view.*
import com.blankj.utilcode.util.GsonUtils
import com.book.bo.server.GameServer
import com.book.bo.weird.talk.*
import com.book.bo.weird.talk.additional.analytics.AnalyticsEventUtil
import com.book.bo.weird.talk.aid.KKUtil
import com.book.bo.weird.talk.bo.Bo
import com.book.bo.weird.talk.ground.bo_shape.*
import com.book.bo.weird.talk.terra_motion.*
import com.example.game.network.callback.success
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import com.lxj.xpopup.impl.ConfirmPopupView
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.net.*

@RunWith(RobolectricTestRunner::class)
class BackgroundTest {
    private lateinit var server: GameServer
    // Read through Bo.configurator on each use, so keel always names the current configurator.
    private val keel get() = Bo.configurator
    // Counts the recorded requests to path p; tests compare counts to tell first calls from
    // repeats.
    private fun paths(p: String) = server.requests.count { it.first == p }

    @Before
    fun up() {
        server = BoTestServer.start()
        Hole.ins.refreshToken = false
        Hole.ins.toRefreshToken = false
    }

    @After
    fun down() {
        server.stop()
        Bo.onGameRole().setRoleInfo(emptyMap())
    }

    // Logs in by posting /login directly and saving the returned user, without opening the login
    // screen. ann is added only once, so a test may call this several times.
    private fun login() {
        if (server.accounts.values.none { it.user == "ann" }) server.addAccount("ann", "pw1")
        var user: AuthUser? = null
        post("/login").addParam("user", "ann").addParam("pass", "pw1")
            .asyncObj(ModulesClazz(AuthUser::class.java)) { success { user = it } }
        BoTestServer.waitFor { user != null }
        AuthInfo.saveLogInUser(user)
    }

    // Collects the views under v whose text contains string resource t, to check which buttons a
    // popup shows.
    private fun find(v: View, t: Int) = ArrayList<View>().also { v.findViewsWithText(it, app.getString(t), View.FIND_VIEWS_WITH_TEXT) }

    private fun popup(a: Activity) = (a.window.decorView as ViewGroup).let { d ->
        (0 until d.childCount).map { d.getChildAt(it) }.filterIsInstance<ConfirmPopupView>().firstOrNull()
    }

    @Test
    fun roleInfoGoesWithEveryRequest() {
        // Role info set before login must reach every request. The values are compared as strings,
        // so serverId 3 arrives as "3".
        Bo.onGameRole().setRoleInfo(mapOf("serverId" to 3, "roleId" to "r7", "roleName" to "Ann"))
        login()
        KKThreadProxy.onConfig(app)
        BoTestServer.waitFor { paths("/config") > 0 && paths("/menuRed") > 0 && paths("/token") > 0 }
        // At least the login plus /config, /menuRed and /token.
        assertTrue(server.requests.size >= 4)
        server.requests.forEach { (path, p) ->
            assertEquals(path, listOf("3", "r7", "Ann"), listOf(p["serverId"], p["roleId"], p["roleName"]))
        }
    }

    @Test
    fun backgroundCallsSaveConfigBadgesAnalyticsAndRefreshTheTokenOnce() {
        login()
        server.update["tips"] = "Welcome back"
        // Both values are cleared first, so the wait below shows that this run fetched them.
        keel.withGameBackground(null).withGameMsgRead(null)
        page()
        KKThreadProxy.onConfig(app)
        BoTestServer.waitFor { keel.gameBackground != null && keel.gameReadSatu != null && Hole.ins.refreshToken }
        assertEquals("Game ${keel.gameId}", keel.gameBackground.companyInformation)
        assertEquals("2", keel.gameReadSatu.toMap()!!["1"])
        BoTestServer.waitFor { latestToast() == "Welcome back" }
        // The events carry the tokens /adjustEvents gave.
        val token = GameServer.md5(keel.gameKey + "clickPayDialog").substring(0, 6)
        BoTestServer.waitFor {
            AnalyticsEventUtil.getInstance().clickPayDialog("1")
            ShadowLog.getLogsForTag("KKLibUtil").any { it.msg.startsWith("event clickPayDialog token $token ") }
        }
        // The refreshed login's success reloads the configs; the token is not refreshed again.
        BoTestServer.waitFor { paths("/config") == 2 }
        KKThreadProxy.onConfig(app)
        BoTestServer.waitFor { paths("/config") == 3 }
        // /config ran once from onConfig, once from the refreshed login's success and once from
        // the second onConfig, while /token still counts one.
        assertEquals(1, paths("/token"))
    }

    @Test
    fun failedRefreshIsRetriedOnTheNextPageAndAnExpiredOneLogsOut() {
        // The server does not know this token, so the refresh fails and sets toRefreshToken, and
        // page() then retries it.
        AuthInfo.saveLogInUser(GsonUtils.fromJson("""{"token":"gone","userid":"1"}""", AuthUser::class.java))
        KKThreadProxy.onConfig(app)
        BoTestServer.waitFor { Hole.ins.toRefreshToken }
        assertEquals(1, paths("/token"))
        page()
        // Wait for the retry's failure too, so that it lands before the flag is reset below.
        BoTestServer.waitFor { paths("/token") == 2 && Hole.ins.toRefreshToken }

        login()
        Hole.ins.toRefreshToken = false
        // Expiring the fresh token makes the next refresh fail as expired. That logs the user out
        // and leaves toRefreshToken false, unlike the plain failure above.
        server.expireToken(AuthInfo.token)
        KKThreadProxy.onConfig(app)
        BoTestServer.waitFor { AuthInfo.getLogInUser() == null && paths("/token") == 3 }
        assertFalse(Hole.ins.toRefreshToken)
    }

    @Test
    fun crashReportIsUploadedAndClearedOnlyOnceAccepted() {
        // Empties any stored report. The throw on a new thread is uncaught, so it reaches the
        // crash handler, which stores the report.
        KKUtil.saveCrash("")
        Thread { throw IllegalStateException("boom-9") }.apply { start(); join() }
        assertTrue(KKUtil.getCrashInfo().contains("boom-9"))
        // Unreachable server: the report stays.
        val meta = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData
        val host = meta.getString("bo_host")
        // Binds a loopback port and closes it at once, so the host points at a port nothing
        // listens on.
        meta.putString("bo_host", "http://127.0.0.1:" + ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort })
        val a = page()
        KKThreadProxy.onConfig(app)
        // The loading view appears after onConfig and is gone once the failing requests end, with
        // the report still stored.
        assertNotNull(a.findViewById(R.id.bo_loading_msg))
        BoTestServer.waitFor { a.findViewById<View>(R.id.bo_loading_msg) == null }
        assertTrue(KKUtil.getCrashInfo().contains("boom-9"))
        meta.putString("bo_host", host)
        KKThreadProxy.onConfig(app)
        // With the real host back, the accepted upload empties the report, and the server holds
        // exactly one error containing it.
        BoTestServer.waitFor { KKUtil.getCrashInfo().isEmpty() }
        assertTrue(server.errors.single().contains("boom-9"))
    }

    @Test
    fun updatePromptShowsForANewerVersionAndAForcedOneStays() {
        val game = page()
        login()
        // A version equal to the SDK's own update number shows no prompt. Version 9 with force 1
        // shows one with edition 2.0 and no not-update button.
        server.update["version"] = app.getString(R.string.bo_july_sdk_update_num).toInt()
        Bo.updateEvent().showDialog()
        assertNull(popup(game))
        server.update.putAll(mapOf("version" to 9, "force" to 1, "download" to "https://example.com/g.apk", "edition" to "2.0"))
        login()
        Bo.updateEvent().showDialog()
        val forced = popup(game)!!
        assertEquals(0, find(forced, R.string.bo_str_not_update).size)
        assertEquals(1, ArrayList<View>().also { forced.findViewsWithText(it, "2.0", View.FIND_VIEWS_WITH_TEXT) }.size)
        // Neither back nor a click on the popup closes the forced prompt. Its update button opens
        // the download URL with ACTION_VIEW.
        forced.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        forced.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        forced.performClick()
        assertNotNull(popup(game))
        find(forced, R.string.bo_str_immediately_update).single().performClick()
        val open = shadowOf(game).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://example.com/g.apk", open.action to open.dataString)

        // With force 0, the prompt offers the not-update button, and a click on the popup closes
        // it.
        server.update["force"] = 0
        login()
        Bo.updateEvent().showDialog()
        val optional = popup(game)!!
        assertEquals(1, find(optional, R.string.bo_str_not_update).size)
        optional.performClick()
        assertNull(popup(game))
    }
}

/*
 * Prepares the SDK for each Robolectric test against a loopback GameServer. start first points
 * cached application references at this test's application with onThisApp. It then starts the
 * server, writes its address into the manifest meta-data, and only then calls Bo.init, clearing
 * the logged-in user and saved accounts afterwards. recordLogins and waitFor let tests observe
 * results: the SDK's callbacks arrive on the main thread, so waitFor pumps the main looper between
 * checks. latestToast reads the most recent toast's text.
 */
package com.book.bo.weird.talk

import android.os.Looper
import android.widget.TextView
import com.blankj.utilcode.util.Utils
import com.book.bo.server.GameServer
import com.book.bo.weird.talk.bo.Bo
import com.book.bo.weird.talk.ground.bo_context.BoContext
import com.book.bo.weird.talk.ground.bo_shape.AuthInfo
import com.book.bo.weird.talk.identify.proxy.IdentifyIntermediate
import org.json.JSONObject
import com.book.bo.weird.talk.ground.bo_keel.BoKeel
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/**
 * Starts the server stand-in on loopback, points the SDK's host settings at it and runs Bo.init(), with no user logged in
 * and no saved accounts, as on a fresh install.
 */
object BoTestServer {
    fun start(): GameServer {
        // Must come before Bo.init, so that the SDK works with this test's application rather than
        // one left from an earlier test.
        onThisApp()
        val app = RuntimeEnvironment.getApplication()
        val keel = BoKeel.getInstance()
        val server = GameServer(keel.gameId, keel.gameKey)
        val host = "http://127.0.0.1:" + server.start()
        // getApplicationInfo hands out a copy: the package manager's own entry is the one to change.
        val meta = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData
        meta.putString("bo_host", host)
        meta.putString("tiktokApiUrl", "$host/")
        Bo.init()
        // Cleared after Bo.init, so each test starts with no user and no saved accounts, whatever
        // earlier tests stored.
        AuthInfo.saveLogInUser(null)
        AuthInfo.setAccounts(emptyList())
        return server
    }

    /**
     * A real process has one application; each Robolectric test gets a new one. Points the caches that keep the first
     * (utilcode's Utils, BoContext) at this test's application.
     */
    fun onThisApp() {
        val app = RuntimeEnvironment.getApplication()
        Utils.init(app)
        // The field is static, hence null as the receiver; isAccessible lets the test write it
        // despite its visibility.
        BoContext::class.java.getDeclaredField("sApplication").apply { isAccessible = true }.set(null, app)
    }

    /** Makes the game's login listener keep each login's user JSON in the list it returns. */
    fun recordLogins(): MutableList<JSONObject> {
        val logins = mutableListOf<JSONObject>()
        Bo.userEvent().iLogInListener = object : IdentifyIntermediate.ILogInListener {
            // Replaces any listener set earlier. Only onLogIn records, parsing each JSON string as
            // it arrives.
            override fun onLogIn(json: String) { logins += JSONObject(json) }
            override fun onLogOut() {}
        }
        return logins
    }

    /** Runs the main looper until [done] holds: the SDK's callbacks come back on the main thread. */
    fun waitFor(seconds: Long = 10, done: () -> Boolean) {
        val end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds)
        // Throws IllegalStateException "timed out" after the given seconds (10 by default). Each
        // pass idles the main looper and then sleeps 20 ms, so that work on other threads can post
        // its results.
        while (!done()) {
            check(System.nanoTime() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}

/** The text of the last toast (the SDK's toasts are a styled TextView). */
fun latestToast() = (ShadowToast.getLatestToast()?.view as? TextView)?.text?.toString()

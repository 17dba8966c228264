/*
 * Holds what every user-centre test shares: a new test server for each test, a login that also
 * loads the config, a way to open the screen as an entry call would, and searches over fragments
 * and views. Tests call login() first and then open(). The search helpers return whole lists in
 * tree order, and callers filter those lists by type, id or visibility.
 */
package com.book.bo.weird.talk.souvenir

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.book.bo.server.GameServer
import com.book.bo.weird.talk.BoTestServer
import com.book.bo.weird.talk.bo.Bo
import com.book.bo.weird.talk.ground.bo_shape.AuthInfo
import com.book.bo.weird.talk.ground.bo_shape.AuthUser
import com.book.bo.weird.talk.terra_motion.KKThreadProxy
import com.example.game.network.callback.success
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** Shared set-up of the user-centre tests: the server, a logged-in user and the opened page. */
abstract class UcTest {
    lateinit var server: GameServer
    val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun up() {
        // A new server starts before each test and down() stops it after, so no test sees
        // another's accounts.
        server = BoTestServer.start()
    }

    @After
    fun down() = server.stop()

    /** Logs in through /login as a game's login would, then loads /config and /menuRed. */
    fun login(user: String = "ann"): String {
        val uid = server.addAccount(user, "pw1")
        var done = false
        // done turns true only in the success callback, after the user is saved, so a failed login
        // never ends the wait below.
        post("/login").addParam("user", user).addParam("pass", "pw1")
            .asyncObj(ModulesClazz(AuthUser::class.java)) { success { AuthInfo.saveLogInUser(it); done = true } }
        BoTestServer.waitFor { done }
        // These are set to null first, so the wait below ends only once onConfig has set them
        // again.
        Bo.configurator.withGameBackground(null).withGameMsgRead(null)
        KKThreadProxy.onConfig(app)
        BoTestServer.waitFor { Bo.configurator.gameBackground != null && Bo.configurator.gameReadSatu != null }
        return uid
    }

    /** Runs the entry call and builds the activity it started. */
    fun open(entry: (Activity) -> Unit): ActivityController<PresentPackActivity> {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        entry(host)
        // The type is declared non-null, so an entry call that starts nothing throws here instead
        // of building an empty screen.
        val intent: Intent = shadowOf(host).nextStartedActivity
        // setup() takes the activity through create, start and resume.
        return Robolectric.buildActivity(PresentPackActivity::class.java, intent).setup()
    }

    /**
     * Top-level fragments come first in the search, then their children, and it returns the first
     * of type T or null.
     */
    inline fun <reified T : Fragment> FragmentActivity.find(): T? = all(supportFragmentManager.fragments).filterIsInstance<T>().firstOrNull()

    /**
     * Only fragments that are added are searched for children.
     */
    fun all(ls: List<Fragment>): List<Fragment> = ls + ls.flatMap { if (it.isAdded) all(it.childFragmentManager.fragments) else emptyList() }

    /** Runs the main looper with the clock moved on (animations, debouncing). */
    fun idle(ms: Long = 1200) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** The views of type T under root (e.g. an activity's decor view, where popups go too). */
    inline fun <reified T : View> View.views(): List<T> = tree(this).filterIsInstance<T>()

    /**
     * The list is in pre-order: the view itself, then each child's subtree in child order.
     */
    fun tree(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { tree(g.getChildAt(it)) } } ?: emptyList())

    /** The latest toast's text (Toasty shows a TextView). */

    fun Activity.text(id: Int) = window.decorView.views<View>().filter { it.id == id && it.isShown }.map { (it as TextView).text.toString() }
}

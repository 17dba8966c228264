/*
 * Drives ExampleGame under Robolectric from the command line. run reads -Dscreen, starts
 * GameServer on a loopback port and writes that address into the app's manifest meta-data before
 * the game is built, so the values are in place when its onCreate calls Bo.init. For every screen
 * except login, it first logs player1 in through the real login screen. It then opens the chosen
 * screen with startedScreen, waits out settle, and passes the game and the started activity to
 * render, which stacks their drawings into one PNG. The server is stopped in finally even when a
 * step throws.
 */
package com.book.bo.example

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.EditText
import com.book.bo.server.GameServer
import com.book.bo.weird.talk.BoTestServer
import com.book.bo.weird.talk.R
import com.book.bo.weird.talk.ground.bo_keel.BoKeel
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start (not a test; surefire runs it only when -Dtest=ExampleRun names it): starts the server
 * stand-in, runs the example game, opens the screen -Dscreen names (logging in first for all but login), renders
 * it to a PNG and prints the PNG's path and what the game's listeners received.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
class ExampleRun {
    @Test
    fun run() {
        // Defaults to login when -Dscreen is absent; require fails early, listing the valid names,
        // for anything else.
        val screen = System.getProperty("screen") ?: "login"
        require(screen in ExampleGame.SCREENS) { "-Dscreen: one of ${ExampleGame.SCREENS}" }
        val app = RuntimeEnvironment.getApplication()
        val keel = BoKeel.getInstance()
        // The server is given the same game id and key the SDK itself uses.
        val server = GameServer(keel.gameId, keel.gameKey)
        // The server offers a newer build than the bundled one, so the update prompt has something to say.
        if (screen == "update") server.update += mapOf("version" to 2, "edition" to "1.1")
        val host = "http://127.0.0.1:" + server.start()
        // This edits the package manager's own entry. It must happen before buildActivity below,
        // because the game's onCreate runs Bo.init.
        val meta = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData
        meta.putString("bo_host", host)
        meta.putString("tiktokApiUrl", "$host/")
        try {
            val game = Robolectric.buildActivity(ExampleGame::class.java).setup()
            // The account is added and the login screen is filled in and submitted as a user
            // would. waitFor runs the main looper until the login screen finishes itself, then its
            // controller is torn down so that only the target screen remains.
            if (screen != "login") {
                server.addAccount("player1", "secret1")
                val login = startedScreen { game.get().open("login") }!!
                login.get().findViewById<EditText>(R.id.ext_account).setText("player1")
                login.get().findViewById<EditText>(R.id.ext_pass).setText("secret1")
                login.get().findViewById<View>(R.id.btn_login).performClick()
                BoTestServer.waitFor { login.get().isFinishing }
                login.pause().stop().destroy()
            }
            // shown is null when the entry call starts no activity; the update prompt, for
            // example, shows in the game's own window. In that case listOfNotNull leaves the game
            // alone to render.
            val shown = startedScreen { game.get().open(screen) }
            settle()
            // build.dir falls back to target, so by default the picture lands in
            // target/example/<screen>.png.
            val png = render(listOfNotNull(game.get(), shown?.get()), File(System.getProperty("build.dir", "target"), "example/$screen.png"))
            shown?.pause()?.stop()?.destroy()
            println("Screen '$screen': $png")
            println("The game's listeners received:\n  " + game.get().received.joinToString("\n  ").ifEmpty { "(nothing)" })
        } finally {
            server.stop()
        }
    }

    /** Runs [open] and sets up the activity it starts, if any. */
    private fun startedScreen(open: () -> Unit): ActivityController<out Activity>? {
        val shadow = shadowOf(RuntimeEnvironment.getApplication())
        // Drains intents queued earlier, since nextStartedActivity removes each intent it returns,
        // so the intent read after open() is the one that call started.
        while (shadow.nextStartedActivity != null) Unit
        open()
        val intent = shadow.nextStartedActivity ?: return null
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(cls, intent).setup()
    }

    /** Lets the screen's requests to the server come back and its views settle. */
    private fun settle() {
        // A fixed two seconds: waitFor is used only to pump the main looper until the deadline
        // passes, since no single condition marks a screen as loaded.
        val end = System.nanoTime() + 2_000_000_000L
        BoTestServer.waitFor { System.nanoTime() > end }
    }

    /** Draws the game and, over it, the SDK's (translucent) screen. */
    private fun render(activities: List<Activity>, out: File): String {
        val game = activities[0].window.decorView
        // The bitmap takes the game's decor size. Each activity's decor view then draws onto the
        // same bitmap in list order, so the SDK screen lies over the game.
        val bmp = Bitmap.createBitmap(game.width, game.height, Bitmap.Config.ARGB_8888)
        for (a in activities) a.window.decorView.draw(Canvas(bmp))
        // mkdirs creates the example folder on the first run.
        out.parentFile.mkdirs()
        out.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return out.absolutePath
    }
}

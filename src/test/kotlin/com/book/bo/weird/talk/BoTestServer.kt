package com.book.bo.weird.talk

import android.content.pm.PackageManager
import android.os.Looper
import com.book.bo.server.GameServer
import com.book.bo.weird.talk.bo.Bo
import com.book.bo.weird.talk.ground.bo_keel.BoKeel
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/** Starts the server stand-in on loopback, points the SDK's host settings at it and runs Bo.init(). */
object BoTestServer {
    fun start(): GameServer {
        val app = RuntimeEnvironment.getApplication()
        val keel = BoKeel.getInstance()
        val server = GameServer(keel.gameId, keel.gameKey)
        val host = "http://127.0.0.1:" + server.start()
        val meta = app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA).metaData
        meta.putString("bo_host", host)
        meta.putString("tiktokApiUrl", "$host/")
        Bo.init()
        return server
    }

    /** Runs the main looper until [done] holds: the SDK's callbacks come back on the main thread. */
    fun waitFor(seconds: Long = 10, done: () -> Boolean) {
        val end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds)
        while (!done()) {
            check(System.nanoTime() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}

/*
 * Checks what starting the app and calling Bo.init set up. It covers the application and SDK
 * context, the host, game id and key, the HTTP client's interceptors and their logging, the crash
 * handler, the locale, and AutoSize's base side and sizes. The two sizing tests pin how the game's
 * orientation is chosen: from the ScreenOrientation meta-data whatever the device's rotation, or
 * from an application that overrides isLandscape, as PortraitGame does. The screen size 470x320
 * and design size 640x360 swap their order between landscape and portrait.
 */
package com.book.bo.weird.talk.bo

import com.book.bo.weird.talk.aid.GameParamDecrypt
import com.book.bo.weird.talk.aid.crash.KKCrashUtils
import com.book.bo.weird.talk.ground.bo_keel.BoKeel
import com.book.bo.weird.talk.holder_up.HttpsInter
import me.jessyan.autosize.AutoSizeConfig
import okhttp3.logging.HttpLoggingInterceptor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun boEntryStartsAndInitConfiguresTheSdk() {
        assertTrue(RuntimeEnvironment.getApplication() is BoEntry)
        assertSame(RuntimeEnvironment.getApplication(), Bo.getContext())
        Bo.init()
        val keel = BoKeel.getInstance()
        // BoTestServer is not used here, so the host is the value the app starts with.
        assertEquals("http://127.0.0.1:8080", keel.host)
        assertNotEquals("", keel.gameId)
        assertNotEquals("", keel.gameKey)
        assertTrue(keel.gameParamDecrypt is GameParamDecrypt)
        val interceptors = keel.okHttpClient.interceptors
        // Order is checked by index: HttpsInter comes first and the logging interceptor second.
        assertTrue(interceptors[0] is HttpsInter)
        // The app is not debuggable, so no request or response body (tokens among them) is logged.
        assertEquals(HttpLoggingInterceptor.Level.NONE, (interceptors[1] as HttpLoggingInterceptor).level)
        assertSame(KKCrashUtils.getInstance(), Thread.getDefaultUncaughtExceptionHandler())
        assertTrue(Bo.locale().toString().startsWith("en"))
        // AutoSize: a landscape game scales on the long side of the screen and the design size (640x360 dp)
        val auto = AutoSizeConfig.getInstance()
        assertTrue(auto.isBaseOnWidth)
        // The order is screen width, screen height, design width, design height; in landscape the
        // long sides, 470 and 640, come first.
        assertEquals(listOf(470, 320, 640, 360), listOf(auto.screenWidth, auto.screenHeight, auto.designWidthInDp, auto.designHeightInDp))
    }

    // The game's orientation comes from the ScreenOrientation meta-data ("P" portrait, else landscape), not from
    // the device's rotation: width and height are the long or short sides of the screen and of the design size.
    @Test
    fun sizesFollowTheGameOrientationNotTheDevice() {
        val app = RuntimeEnvironment.getApplication()
        for (device in listOf("port", "land")) {
            // The "+" prefix adds the orientation to the current qualifiers rather than replacing
            // them.
            RuntimeEnvironment.setQualifiers("+$device")
            val meta = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData
            // Each pair is a meta-data value and whether the game counts as landscape. null
            // removes the key, so a missing value falls back to landscape.
            for ((value, land) in listOf("P" to false, "L" to true, null to true)) {
                if (value == null) meta.remove("ScreenOrientation") else meta.putString("ScreenOrientation", value)
                assertEquals(land, Bo.gameScreenIsLandscape())
                val sizes = listOf(Bo.onScreenWidth(), Bo.onScreenHeight(), Bo.onDesignWidth(), Bo.onDesignHeight())
                // The device and value in the message name the failing case.
                assertEquals("$device $value", if (land) listOf(470, 320, 640, 360) else listOf(320, 470, 360, 640), sizes)
            }
        }
    }

    // A game whose application says portrait is sized as portrait, as with ScreenOrientation "P".
    @Test
    @Config(application = PortraitGame::class)
    fun anApplicationThatSaysPortraitIsSizedAsPortrait() {
        assertFalse(Bo.gameScreenIsLandscape())
        val auto = AutoSizeConfig.getInstance()
        assertFalse(auto.isBaseOnWidth)
        assertEquals(listOf(320, 470, 360, 640), listOf(auto.screenWidth, auto.screenHeight, auto.designWidthInDp, auto.designHeightInDp))
    }
}

/**
 * Overrides only isLandscape. As the Config application of one test, it makes the app start in
 * portrait.
 */
class PortraitGame : BoEntry() {
    override fun isLandscape() = false
}

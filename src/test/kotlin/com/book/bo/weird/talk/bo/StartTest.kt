package com.book.bo.weird.talk.bo

import com.book.bo.weird.talk.aid.GameParamDecrypt
import com.book.bo.weird.talk.aid.crash.KKCrashUtils
import com.book.bo.weird.talk.ground.bo_keel.BoKeel
import com.book.bo.weird.talk.holder_up.HttpsInter
import okhttp3.logging.HttpLoggingInterceptor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun boEntryStartsAndInitConfiguresTheSdk() {
        assertTrue(RuntimeEnvironment.getApplication() is BoEntry)
        assertSame(RuntimeEnvironment.getApplication(), Bo.getContext())
        Bo.init()
        val keel = BoKeel.getInstance()
        assertEquals("http://127.0.0.1:8080", keel.host)
        assertNotEquals("", keel.gameId)
        assertNotEquals("", keel.gameKey)
        assertTrue(keel.gameParamDecrypt is GameParamDecrypt)
        val interceptors = keel.okHttpClient.interceptors
        assertTrue(interceptors[0] is HttpsInter)
        assertTrue(interceptors[1] is HttpLoggingInterceptor)
        assertSame(KKCrashUtils.getInstance(), Thread.getDefaultUncaughtExceptionHandler())
        assertTrue(Bo.locale().toString().startsWith("en"))
    }
}

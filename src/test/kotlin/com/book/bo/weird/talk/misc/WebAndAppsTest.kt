/*
 * Exercises the in-app web page and the helpers that open URLs, files and other installed apps.
 * WebViewActivity is started through its entry methods and then built from the captured intent, so
 * both the intent's extras and the resulting views are checked. Robolectric's package manager
 * shadow decides which components can resolve an intent, and the tests register browser or app
 * components to move from the fallback or toast path to the launch path. Toasts are read through
 * latestToast.
 */
package com.book.bo.weird.talk.misc

import com.book.bo.weird.talk.latestToast
import android.app.Activity
import android.content.*
import android.content.pm.PackageInfo
import android.view.*
import android.webkit.WebView
import android.widget.TextView
import com.blankj.utilcode.util.AppUtils
import com.book.bo.weird.talk.R
import com.book.bo.weird.talk.aid.*
import com.book.bo.weird.talk.bo.Bo
import com.book.bo.weird.talk.web.WebViewActivity
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class WebAndAppsTest {
    @Before
    fun up() = onThisApp()
    /**
     * Builds WebViewActivity from the given intent and runs it through to resumed and visible.
     */
    private fun web(intent: Intent) = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()

    @Test
    fun webPageShowsTheUrlWithItsTitlesAndWidth() {
        // entry is called with the application context, so the started intent is read from the
        // application's shadow, not from an activity's.
        WebViewActivity.entry(app, "Left", "Right", "https://example.com/a")
        val a = web(shadowOf(app).nextStartedActivity)
        assertEquals("Left", a.findViewById<TextView>(R.id.mLeftTitle).text.toString())
        assertEquals("Right", a.findViewById<TextView>(R.id.mRightTitle).text.toString())
        val webView = a.findViewById<WebView>(R.id.mWebView)
        assertEquals("https://example.com/a", shadowOf(webView).lastLoadedUrl)
        val panel = a.findViewById<ViewGroup>(R.id.mRootContainerFrame).getChildAt(0)
        // Without the half-width option, the first child of the root container fills the width.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, panel.layoutParams.width)
        a.findViewById<View>(R.id.iv_close).performClick()
        assertTrue(a.isFinishing)

        val host = page()
        WebViewActivity.entryForResult(host, isHalfWidth = true, url = "https://example.com/b", requestCode = 3)
        val forResult = shadowOf(host).nextStartedActivityForResult.intent
        // The intent started for a result from an activity must lack FLAG_ACTIVITY_NEW_TASK,
        // because with that flag the platform returns RESULT_CANCELED at once.
        assertEquals(0, forResult.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
        val half = web(forResult)
        // isHalfWidth sizes that child to half the screen width, using integer division.
        assertEquals(Bo.onScreenWidth() / 2, half.findViewById<ViewGroup>(R.id.mRootContainerFrame).getChildAt(0).layoutParams.width)

        // toWeb opens the in-app page under the app's name; openBrowser falls back to it without a browser.
        H5Helper.toWeb(host, "https://example.com/c")
        val toWeb = shadowOf(app).nextStartedActivity
        // toWeb puts the application name in leftTitle and the URL in url.
        assertEquals(AppUtils.getAppName() to "https://example.com/c", toWeb.getStringExtra("leftTitle") to toWeb.getStringExtra("url"))
        // From here on Robolectric refuses starts that no component resolves, so a browser intent
        // with no handler fails while the app's own WebViewActivity still resolves.
        shadowOf(app).checkActivities(true)
        H5Helper.openBrowser(host, "https://example.com/d")
        assertEquals("https://example.com/d", shadowOf(app).nextStartedActivity.getStringExtra("url"))
        // Clears queued intents, so the null check below sees only what the bad link starts.
        shadowOf(app).clearNextStartedActivities()
        // A link nothing can open and that is no web link toasts.
        H5Helper.openBrowser(host, "bad-scheme:x")
        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals(app.getString(R.string.bo_str_url_error_and_retry_hint), latestToast())
        // With a browser it opens the link there.
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName("org.browser", "org.browser.Main"))
        shadowOf(app.packageManager).addIntentFilterForActivity(ComponentName("org.browser", "org.browser.Main"),
            IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_BROWSABLE); addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("https") })
        H5Helper.openBrowser(host, "example.com/e")
        val browser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://example.com/e", browser.action to browser.dataString)
    }

    @Test
    fun filesOpenThroughTheFileProviderAndThirdAppsLaunchOrToast() {
        // The file sits in media_ under filesDir, which the expected content URI exposes under a
        // files/ path.
        val file = File(app.filesDir, "media_/note.txt").apply { parentFile!!.mkdirs(); writeText("hi") }
        GFileUtils.openFile(file)
        val open = shadowOf(app).nextStartedActivity
        // The authority is the app package plus the utilcode FileProvider suffix, and the path
        // follows the file's place under filesDir.
        assertEquals("content://${app.packageName}.com.blankj.utilcode.util.Utils.FileProvider4UtilCode/files/media_/note.txt", open.dataString)
        assertEquals("text/plain", open.type)
        assertTrue(open.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // Reading through the content resolver shows that the URI resolves back to the real file's
        // content.
        assertEquals("hi", app.contentResolver.openInputStream(open.data!!)!!.reader().readText())

        JumpToThirdApp.onJumpToLineAdd("id")
        assertEquals(app.getString(R.string.bo_no_line_app), latestToast())
        JumpToThirdApp.onJumpToWechat("wx1")
        assertEquals(app.getString(R.string.bo_no_wei_chat_app), latestToast())
        // While the target packages are absent, neither jump starts any activity.
        assertNull(shadowOf(app).nextStartedActivity)

        val pm = shadowOf(app.packageManager)
        // Installs both target packages, each with an enabled application and one launcher
        // activity, so launch lookups can find them.
        for (pkg in listOf("jp.naver.line.android", "com.tencent.mm")) {
            pm.installPackage(PackageInfo().apply { packageName = pkg; applicationInfo = android.content.pm.ApplicationInfo().apply { packageName = pkg; enabled = true } })
            pm.addActivityIfNotPresent(ComponentName(pkg, "$pkg.Main"))
            pm.addIntentFilterForActivity(ComponentName(pkg, "$pkg.Main"),
                IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER); addCategory(Intent.CATEGORY_INFO) })
        }
        JumpToThirdApp.onJumpToLineAdd("id")
        assertEquals("jp.naver.line.android", shadowOf(app).nextStartedActivity.component!!.packageName)
        JumpToThirdApp.onJumpToWechat("wx1")
        // The second jump targets a fixed LauncherUI component in that package, not the registered
        // Main activity, and the id passed in is kept in mWechatId.
        assertEquals(ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI"), shadowOf(app).nextStartedActivity.component)
        assertEquals("wx1", JumpToThirdApp.mWechatId)
    }
}

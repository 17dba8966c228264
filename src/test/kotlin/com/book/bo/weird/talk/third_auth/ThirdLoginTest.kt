/*
 * Drives the login screen's third-party buttons without the providers' apps. Robolectric catches
 * each launch, a canned result Intent answers it, and the test checks what the test server and the
 * saved login then hold. Top-level helpers answer the different launch shapes: a result straight
 * to the screen, Facebook's delegate activity and Twitter's own page. They also build the success
 * Intents, which ThirdBindTest reuses. TikTok goes another way, through a redirect into its
 * callback activity, a code exchange and a token cache, and each test starts its own server and
 * login screen.
 */
package com.book.bo.weird.talk.third_auth

import com.book.bo.weird.talk.latestToast
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import com.book.bo.server.GameServer
import com.book.bo.weird.talk.BoTestServer
import com.book.bo.weird.talk.R
import com.book.bo.weird.talk.additional.third_auth.FaceBookLogInDelegateActivity
import com.book.bo.weird.talk.additional.third_auth.SevenPlayTwitterActivity
import com.book.bo.weird.talk.additional.third_auth.tiktok.TiktokCallbackActivity
import com.book.bo.weird.talk.additional.third_auth.tiktok.TiktokManager
import com.book.bo.weird.talk.additional.third_auth.tiktok.uitl.TiktokACache
import com.book.bo.weird.talk.bo.Bo
import com.book.bo.weird.talk.ground.bo_shape.AuthInfo
import com.book.bo.weird.talk.identify.AuthActivity
import com.facebook.AccessToken
import com.facebook.AccessTokenSource
import com.facebook.login.DefaultAudience
import com.facebook.login.LoginBehavior
import com.facebook.login.LoginClient
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Status
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

/** Answers what this activity last started for a result. */
internal fun Activity.answer(code: Int, data: Intent?) =
    shadowOf(this).receiveResult(shadowOf(this).nextStartedActivityForResult.intent, code, data)

/** The Facebook delegate this activity opened: answers the Facebook login it starts and hands its result back. */
internal fun Activity.answerFacebook(code: Int, data: Intent?) {
    // This is the intent the activity started for a result, which launches the delegate.
    val launch = shadowOf(this).nextStartedActivityForResult.intent
    val delegate = Robolectric.buildActivity(FaceBookLogInDelegateActivity::class.java, launch).setup().get()
    // Before it is answered, the delegate must itself have started Facebook's activity for a
    // result.
    assertEquals("com.facebook.FacebookActivity", shadowOf(delegate).peekNextStartedActivityForResult().intent.component?.className)
    delegate.answer(code, data)
    // Once answered, the delegate finishes with a result of its own.
    assertTrue(delegate.isFinishing)
    // That result is delivered to this activity as the answer to its launch.
    shadowOf(this).receiveResult(launch, shadowOf(delegate).resultCode, shadowOf(delegate).resultIntent)
}

/** The Twitter page this activity opened: answers the authorization it starts; returns the page. */
internal fun Activity.answerTwitter(code: Int, data: Intent?): Activity =
    Robolectric.buildActivity(SevenPlayTwitterActivity::class.java, shadowOf(this).nextStartedActivity).setup().get()
        .also { it.answer(code, data) }

/**
 * Its id is the open id the server should keep, and its name becomes the account's name.
 */
internal fun googleOk(id: String, name: String) = Intent().putExtra("googleSignInAccount",
    GoogleSignInAccount.zaa(id, null, "g@x.y", name, null, null, null, 0L, "g", HashSet()))

internal fun facebookOk(userId: String): Intent {
    // Only the token's userId varies between calls, and it becomes the open id.
    val request = LoginClient.Request(LoginBehavior.NATIVE_WITH_FALLBACK, setOf("public_profile", "email"),
        DefaultAudience.FRIENDS, "rerequest", "0", "auth-id")
    val token = AccessToken("fb-token", "0", userId, listOf("public_profile"), null, null,
        AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null)
    return Intent().putExtra("com.facebook.LoginFragment:Result", LoginClient.Result.createTokenResult(request, token))
}

/**
 * For LINE, user_id is the open id and display_name is the name.
 */
internal fun lineOk(id: String, name: String) = Intent().putExtra("user_id", id).putExtra("display_name", name)

/**
 * Twitter's user_id is a Long, and the server keeps it as a string.
 */
internal fun twitterOk(id: Long, name: String) = Intent().putExtra("user_id", id).putExtra("user_name", name)


internal fun str(id: Int) = Bo.languageContext().getString(id)

/** Each provider's button on the login screen, its result, and /loginthird with its type and open id. */
@RunWith(RobolectricTestRunner::class)
class ThirdLoginTest {
    private lateinit var server: GameServer
    private lateinit var auth: AuthActivity
    // Holds the JSON recorded for each login. A successful test leaves exactly one entry.
    private lateinit var logins: MutableList<JSONObject>
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = BoTestServer.start()
        // Recording starts before the screen opens, so its login is captured.
        logins = BoTestServer.recordLogins()
        // Off the Google channel, whose login screen hides the Facebook, Twitter and LINE buttons.
        meta.putString("channel", "web")
        AuthActivity.entry(app)
        // entry(app) starts the screen from the application, and the intent it started builds the
        // activity under test.
        auth = Robolectric.buildActivity(AuthActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }

    @After
    fun tearDown() {
        server.stop()
        // The metadata is changed in place, so the channel is set back after every test.
        meta.putString("channel", "google")
    }

    private val meta get() = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData

    // Fails if the button is hidden or has no click listener, since performClick returns false
    // when no listener ran.
    private fun click(id: Int) = auth.findViewById<View>(id).let { assertTrue(it.isShown && it.performClick()) }

    /** The screen closed with the user the server keeps for this third-party account, handed to the game. */
    private fun assertLoggedIn(type: String, openId: String, name: String) {
        BoTestServer.waitFor { auth.isFinishing }
        // single() fails unless exactly one server account holds this open id.
        val a = server.accounts.values.single { it.thirds[type] == openId }
        assertEquals(name, a.user)
        // The login recorded for the game and the saved login must both name that account's uid.
        assertEquals(a.uid, logins.single().getString("userid"))
        assertEquals(a.uid, AuthInfo.getLogInUser()?.userid)
    }

    /** Nothing logged in: the screen stays and the server made no account. */
    private fun assertNotLoggedIn() {
        assertFalse(auth.isFinishing)
        // The server must hold no account at all, not even one from a failed attempt.
        assertTrue(server.accounts.isEmpty())
    }

    @Test
    fun google() {
        click(R.id.google_icon)
        // The result goes straight back to the screen, with no activity in between.
        auth.answer(Activity.RESULT_OK, googleOk("g-42", "Gina"))
        assertLoggedIn("google", "g-42", "Gina")
    }

    @Test
    fun googleCancelAndErrorOnlyToast() {
        // A cancel comes back as an empty Intent: internal error 8.
        click(R.id.google_icon)
        auth.answer(Activity.RESULT_CANCELED, null)
        assertEquals(str(R.string.bo_login_auth_failure) + "failed code=8", latestToast())
        click(R.id.google_icon)
        // An OK result that carries only a failure status also ends in a toast: the failure text,
        // a newline, then the no-network text.
        auth.answer(Activity.RESULT_OK, Intent().putExtra("googleSignInStatus", Status(7)))
        assertEquals(str(R.string.bo_login_auth_failure) + "\n" + str(R.string.bo_str_not_network), latestToast())
        assertNotLoggedIn()
    }

    @Test
    fun facebook() {
        click(R.id.facebook_icon)
        auth.answerFacebook(Activity.RESULT_OK, facebookOk("fb-9"))
        // Facebook hands on no name: the server names the account itself.
        assertLoggedIn("facebook", "fb-9", "facebook-fb-9")
    }

    @Test
    fun facebookCancelOnlyToasts() {
        click(R.id.facebook_icon)
        auth.answerFacebook(Activity.RESULT_CANCELED, null)
        // A Facebook cancel ends in the cancel text, not the failure text.
        assertEquals(str(R.string.bo_login_auth_cancle), latestToast())
        assertNotLoggedIn()
    }

    @Test
    fun line() {
        click(R.id.line_icon)
        auth.answer(Activity.RESULT_OK, lineOk("U77", "Lin"))
        assertLoggedIn("line", "U77", "Lin")
    }

    @Test
    fun lineCancelAndErrorOnlyToast() {
        click(R.id.line_icon)
        auth.answer(Activity.RESULT_CANCELED, null)
        assertEquals(str(R.string.bo_login_auth_cancle), latestToast())
        click(R.id.line_icon)
        // An OK result with no data counts as a failure, unlike a cancel.
        auth.answer(Activity.RESULT_OK, null)
        assertEquals(str(R.string.bo_login_auth_failure), latestToast())
        assertNotLoggedIn()
    }

    @Test
    fun twitter() {
        click(R.id.twitter_icon)
        // The Twitter page closes itself whether the user authorizes or cancels.
        assertTrue(auth.answerTwitter(Activity.RESULT_OK, twitterOk(1234L, "Tweety")).isFinishing)
        assertLoggedIn("twitter", "1234", "Tweety")
    }

    @Test
    fun twitterCancelOnlyToasts() {
        click(R.id.twitter_icon)
        assertTrue(auth.answerTwitter(Activity.RESULT_CANCELED, null).isFinishing)
        // On cancel, the toast is the failure text followed by ":Authorization canceled".
        assertEquals(str(R.string.bo_login_auth_failure) + ":Authorization canceled", latestToast())
        assertNotLoggedIn()
    }

    /** Taps TikTok and brings its redirect back to the callback activity; returns the authorize request. */
    private fun tiktok(redirect: (challenge: String) -> Intent): Intent {
        click(R.id.tiktok_icon)
        // The authorize request carries the code challenge, and the redirect built from it decides
        // whether the exchange succeeds.
        val request = shadowOf(auth).nextStartedActivity
        val page = Robolectric.buildActivity(TiktokCallbackActivity::class.java,
            redirect(request.getStringExtra("code_challenge")!!).setData(Uri.parse(TiktokManager.getInstance().redirectUri()))).setup()
        BoTestServer.waitFor { page.get().isFinishing }
        // The finished callback page is destroyed so it doesn't linger into the next call.
        page.destroy()
        return request
    }

    // Returns the cached token JSON, which reads as empty once the user has logged out.
    private fun tokenCache() = TiktokACache.getInstance().getAsString("accessTokenSaveKey")

    @Test
    fun tiktokCodeExchangeUserInfoLoginAndLogoutRevokes() {
        // The server issues a code tied to this open id, name and challenge.
        tiktok { Intent().putExtra("code", server.tiktokCode("tt-5", "Tika", it)).putExtra("scopes", "user.info.basic") }
        assertLoggedIn("tiktok", "tt-5", "Tika")
        val token = JSONObject(tokenCache()).getString("access_token")
        // Calls the server's user-info endpoint with the cached token. 200 means the token works
        // and 401 means it was revoked.
        fun userInfo() = (URL("http://127.0.0.1:${server.port}/v2/user/info/").openConnection() as HttpURLConnection)
            .apply { setRequestProperty("Authorization", "Bearer $token") }.responseCode
        assertEquals(200, userInfo())
        // Logging out both empties the cache and revokes the token at the server, as the two
        // checks after it show.
        TiktokManager.getInstance().logOut()
        BoTestServer.waitFor { tokenCache().isEmpty() }
        assertEquals(401, userInfo())
    }

    @Test
    fun tiktokErrorsOnlyToastAndGrantedScopesAreAskedNextTime() {
        // The exchange fails when the verifier doesn't match the challenge the code was given for.
        tiktok { Intent().putExtra("code", server.tiktokCode("tt-6", "X", it + "x")).putExtra("scopes", "user.info.basic,video.list") }
        assertEquals(str(R.string.bo_access_token_error), latestToast())
        // An error redirect carries no code, and the toast shows its code and message.
        val request = tiktok { Intent().putExtra("error_code", -2).putExtra("error_msg", "denied") }
        assertEquals("Error -2: denied", latestToast())
        // The first redirect granted "user.info.basic,video.list" though its exchange failed. The
        // next authorize request asks for the same scopes, joined with ", ".
        assertEquals("user.info.basic, video.list", request.getStringExtra("scope"))
        assertNotLoggedIn()
    }
}

/*
 * Drives three features under Robolectric after the shared onThisApp setup: a floating frame
 * overlaid on an activity, a media picker that copies the chosen file into app storage, and the
 * online-message store. Each test builds plain activities with page(), triggers the feature, then
 * reads the outcome through Robolectric shadows, either the views left in the window or the
 * intents an activity queued. Asynchronous results from the copy callback and from database
 * lookups land in local variables, which BoTestServer.waitFor polls before any assertion reads
 * them.
 */
package com.book.bo.weird.talk.misc

import android.app.Activity
import android.net.Uri
import android.os.SystemClock
import android.provider.MediaStore
import android.view.*
import android.widget.TextView
import com.book.bo.weird.talk.BoTestServer
import com.book.bo.weird.talk.bo.Bo
import com.book.bo.weird.talk.data_base.LitePalHelper
import com.book.bo.weird.talk.flight.cracker.KXF
import com.book.bo.weird.talk.ground.utils.media.hunter.*
import com.book.bo.weird.talk.ground.views.badge_view.QBadgeView
import com.book.bo.weird.talk.souvenir.PresentPackActivity
import com.book.bo.weird.talk.souvenir.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FloatMediaStoreTest {
    @Before
    fun up() = onThisApp()
    /**
     * Builds and dispatches one MotionEvent at (x, 10) with no meta state; only x varies, so
     * successive calls trace a horizontal gesture on the view.
     */
    private fun touch(v: android.view.View, action: Int, x: Float) =
        v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 10f, 0))

    @Test
    fun floatWindowShowsTheNumbersAndOpensTheUserCentre() {
        val game = page()
        KXF.instance.setFloat(3, 2)
        Bo.floatClick(game, "4")
        val content = game.findViewById<ViewGroup>(android.R.id.content)
        // The floating frame is read as the last child of the content view, so anything added to
        // android.R.id.content after it would break these casts.
        val frame = content.getChildAt(content.childCount - 1) as ViewGroup
        assertEquals("V2", (frame.getChildAt(0) as TextView).text.toString())
        assertTrue(frame.getChildAt(1) is QBadgeView)
        // The same frame instance is checked again after this update, so the new values show up in
        // place: the label empties and the badge child goes, leaving one child.
        KXF.instance.setFloat(0, 0)
        assertEquals("", (frame.getChildAt(0) as TextView).text.toString())
        assertEquals(1, frame.childCount)
        // A drag moves the ball without opening anything; a tap opens the user centre at page 4.
        touch(frame, MotionEvent.ACTION_DOWN, 10f); touch(frame, MotionEvent.ACTION_MOVE, 200f); touch(frame, MotionEvent.ACTION_UP, 200f)
        // The drag goes from x=10 to x=200, so the expected translation is 200 - 10 = 190. The tap
        // that follows starts and ends at x=200, with no movement.
        assertEquals(190f, frame.translationX)
        // nextStartedActivity also takes the intent off the queue, so null here shows the drag
        // started nothing, and the read below sees only the tap's intent.
        assertNull(shadowOf(game).nextStartedActivity)
        touch(frame, MotionEvent.ACTION_DOWN, 200f); touch(frame, MotionEvent.ACTION_UP, 200f)
        val uc = shadowOf(game).nextStartedActivity
        // Class name and the mPageIndex extra are compared as one pair. The default of 0 means a
        // missing extra fails against 4 instead of passing.
        assertEquals(PresentPackActivity::class.java.name to 4, uc.component!!.className to uc.getIntExtra("mPageIndex", 0))
        // On another activity the ball moves there.
        val other = page()
        Bo.floatClick(other, "x")
        // After the call on the second activity, the same frame no longer has the first activity's
        // content view as its parent.
        assertFalse(frame.parent === content)
    }

    @Test
    fun pickedMediaIsCopiedIntoAppStorageAndHandedToTheCallback() {
        // Holds the copy callback's outcome; null means the callback has not fired yet, which is
        // the condition the waitFor calls poll.
        var result: Pair<Boolean, PickUpMediaEntity?>? = null
        CopyManager.getInstance().setCallback(object : CopyManager.CopyCallback {
            override fun onFinished(success: Boolean, mEntity: PickUpMediaEntity?) { result = success to mEntity }
        })
        val host = page()
        PickUpActivity.imageEntry(host)
        // The picker activity is built from the intent the host queued, so it gets whatever extras
        // imageEntry put there.
        val pick = Robolectric.buildActivity(PickUpActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val request = shadowOf(pick).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_PICK_IMAGES, request.action)
        assertEquals("image/*", request.type)
        // The source file lives in cacheDir with known text, so the copy can be compared by
        // content later.
        val uri = Uri.fromFile(File(app.cacheDir, "shot.png").apply { writeText("png-bytes") })
        // Robolectric matches the result to a pending for-result start by the request intent,
        // which is why the exact request captured above is passed back.
        shadowOf(pick).receiveResult(request, Activity.RESULT_OK, android.content.Intent().setData(uri))
        assertTrue(pick.isFinishing)
        BoTestServer.waitFor { result != null }
        val (ok, entity) = result!!
        assertTrue(ok)
        assertEquals(PickUpMediaEntity.IMAGE to uri.toString(), entity!!.type to entity.localUri)
        val file = File(entity.path)
        // The copy lands in a media_ folder under filesDir, keeps the .png extension and the same
        // content, while localUri still records the source URI.
        assertEquals(File(app.filesDir, "media_"), file.parentFile)
        assertTrue(file.name.endsWith(".png"))
        assertEquals("png-bytes", file.readText())

        // Recreated (rotated) while its picker is open, the page opens no second picker and still takes the result.
        result = null
        PickUpActivity.videoEntry(host)
        val video = Robolectric.buildActivity(PickUpActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        val videoRequest = shadowOf(video.get()).nextStartedActivityForResult.intent
        assertEquals("video/*", videoRequest.type)
        // recreate() destroys and rebuilds the activity as a rotation would; the peek then checks
        // that the rebuilt instance queued no pick-images request of its own.
        video.recreate()
        assertNotEquals(MediaStore.ACTION_PICK_IMAGES, shadowOf(video.get()).peekNextStartedActivityForResult()?.intent?.action)
        // The result goes to the rebuilt instance, keyed by the request intent captured before
        // recreation.
        shadowOf(video.get()).receiveResult(videoRequest, Activity.RESULT_OK, android.content.Intent().setData(uri))
        BoTestServer.waitFor { result != null }
        assertEquals(PickUpMediaEntity.VIDEO, result!!.second!!.type)
        // Clears the callback on the instance getInstance returns, so no later test reports into
        // this test's closure.
        CopyManager.getInstance().setCallback(null)
    }

    @Test
    fun messagesAreSavedAndFoundById() {
        // Local factory for beans with only itemType and content set; the type-5 entry is expected
        // to be missing from the lookup results.
        fun msg(type: Int, text: String) = OnLineMsgBean().apply { itemType = type; content = text }
        val store = LitePalHelper.withLitePalHelper()
        var found: List<OnLineMsgBean>? = null
        // Resets found, starts the asynchronous lookup, waits for its callback, then maps the
        // result to contents. Resetting first stops an earlier result from satisfying the wait.
        fun find(id: String): List<String?> {
            found = null
            store.findOnLineMsg(id) { found = it }
            BoTestServer.waitFor { found != null }
            return found!!.map { it.content }
        }
        store.saveOnLineMsg("m1", listOf(msg(0, "hi"), msg(0, "there"), msg(5, "unknown kind")))
        store.saveOnLineMsg("m2", listOf(msg(0, "other")))
        assertEquals(listOf("hi", "there"), find("m1"))
        // Saving again under m1 replaces its earlier messages instead of appending and leaves m2
        // unchanged. An id that was never saved yields an empty list, not null.
        store.saveOnLineMsg("m1", listOf(msg(0, "new")))
        assertEquals(listOf("new"), find("m1"))
        assertEquals(listOf("other"), find("m2"))
        assertEquals(emptyList<String>(), find("m3"))
    }
}

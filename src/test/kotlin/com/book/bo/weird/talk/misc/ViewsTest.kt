/*
 * Checks custom views by building them in plain activities, with attribute sets from
 * Robolectric.buildAttributeSet standing in for XML. Checks that depend on layout call idle(), so
 * the main looper runs pending layout passes before any size is read. The tests cover the clear
 * icon of EditTextWithDelete, text styling in TitleTextView and FontTextView, FakStatusBar height
 * by orientation, and SmartTableFrame sizing.
 */
package com.book.bo.weird.talk.misc

import android.app.Activity
import android.graphics.*
import android.os.SystemClock
import android.view.*
import android.widget.*
import com.blankj.utilcode.util.SizeUtils
import com.book.bo.weird.talk.R
import com.book.bo.weird.talk.ground.views.*
import com.book.bo.weird.talk.ground.views.fontview.view.FontTextView
import com.book.bo.weird.talk.souvenir.sub_page.charge.bean.*
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class ViewsTest {
    @Before
    fun up() = onThisApp()
    /**
     * Runs everything queued on the main looper, where layout passes and posted work execute under
     * Robolectric.
     */
    private fun idle() = shadowOf(android.os.Looper.getMainLooper()).idle()

    @Test
    fun editTextShowsItsClearIconWhileFilledAndMirrorsFocusOnItsTarget() {
        val a = page()
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.g_edit_icon_end, "@drawable/bo_edit_delete")
            .addAttribute(R.attr.target_id, "@id/mFrame").build()
        val edit = EditTextWithDelete(a, attrs)
        val target = View(a).apply { id = R.id.mFrame; isFocusable = true; isFocusableInTouchMode = true }
        a.setContentView(LinearLayout(a).apply {
            addView(target, 100, 50)
            addView(LinearLayout(a).apply { addView(edit, 300, 60) }, 300, 60)
        })
        idle()
        var changed = 0
        edit.setOnAfterTextChanged { changed++ }
        // compoundDrawables holds left, top, right and bottom, so index 2 is the end slot in a
        // left-to-right layout, where the clear icon appears.
        assertNull(edit.compoundDrawables[2])
        edit.setText("abc")
        assertNotNull(edit.compoundDrawables[2])
        assertEquals(1, changed)
        edit.requestFocus()
        assertTrue(target.isSelected)
        // A tap away from the end strip keeps the text; one on it clears it.
        val r = android.graphics.Rect().also { edit.getGlobalVisibleRect(it) }
        fun touch(action: Int, x: Int) = edit.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x.toFloat(), r.centerY().toFloat(), 0))
        fun up(x: Int) = touch(MotionEvent.ACTION_UP, x)
        up(r.left + 5)
        // Just left of the end padding (which holds the icon) is text; a cancelled gesture is no tap.
        up(r.right - edit.totalPaddingEnd - 8)
        touch(MotionEvent.ACTION_CANCEL, r.right - 3)
        assertEquals("abc", edit.getTextString())
        // Three pixels from the right edge falls inside the end strip, so this ACTION_UP clears
        // the text and the icon disappears with it.
        up(r.right - 3)
        assertEquals("", edit.getTextString())
        assertNull(edit.compoundDrawables[2])
        target.requestFocus()
        // Moving focus back to the target clears its selected state, the reverse of the earlier
        // requestFocus on the edit text.
        assertFalse(target.isSelected)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun titleSpacingAndFontBold() {
        val a = page()
        val title = TitleTextView(a)
        title.text = "你好 世界"
        // The all-Han text gets 0.6 spacing, and setting text with Latin letters brings it back to
        // 0, so the spacing is recomputed on each text change.
        assertEquals(0.6f, title.letterSpacing)
        title.text = "Hi 你好"
        assertEquals(0f, title.letterSpacing)
        val bold = FontTextView(a, Robolectric.buildAttributeSet().addAttribute(R.attr.text_add_bold, "true").build())
        val plain = FontTextView(a)
        for (v in listOf(bold, plain)) {
            v.text = "x"
            // Raw 100 and 40 as MeasureSpecs carry mode UNSPECIFIED. layout then fixes the 100x40
            // bounds, and draw renders into a bitmap of the same size.
            v.measure(100, 40); v.layout(0, 0, 100, 40)
            v.draw(Canvas(Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888)))
        }
        // Only the view built with text_add_bold set to true ends up with fake bold on its paint.
        assertTrue(bold.paint.isFakeBoldText)
        assertFalse(plain.paint.isFakeBoldText)
    }

    @Test
    fun statusBarTakesTheCutoutHeightInPortraitOnly() {
        val a = page()
        val bar = FakStatusBar(a)
        a.setContentView(LinearLayout(a).apply { orientation = LinearLayout.VERTICAL; addView(bar, -1, 30) })
        idle()
        // In portrait the requested 30 px height is overridden: the bar is 0 tall while still
        // spanning its parent's full width.
        assertEquals((bar.parent as View).width to 0, bar.width to bar.height)
        // The +land qualifier applies only to activities created afterwards, so a second page is
        // built for the landscape case, where the requested 30 px is kept.
        RuntimeEnvironment.setQualifiers("+land")
        val land = page()
        val bar2 = FakStatusBar(land)
        land.setContentView(LinearLayout(land).apply { orientation = LinearLayout.VERTICAL; addView(bar2, -1, 30) })
        idle()
        assertEquals(30, bar2.height)
    }

    @Test
    fun smartTableFrameGrowsToItsRowsAndFillsItsWidth() {
        val a = page()
        val frame = SmartTableFrame<StoreExChangeTab>(a)
        a.setContentView(FrameLayout(a).apply { addView(frame, -1, -2) })
        idle()
        val fields = mutableListOf<String?>()
        // Collects the field name the table reports for each column, in column order.
        frame.setColumnsHandler { _, s -> fields += s }
        frame.upTableData((1..3).map { StoreExChangeTab("o$it", "t", "n", "1", StoreExChangeOrderStatus(0, "Pending")) })
        idle()
        assertEquals(listOf("order", "time", "name", "money", "status"), fields)
        val h = frame.height
        assertTrue(h > SizeUtils.dp2px(10f))
        // The frame writes its measured height into its own layout params, replacing the -2
        // (WRAP_CONTENT) given at addView.
        assertEquals(h, frame.layoutParams.height)
        frame.addTableData(listOf(StoreExChangeTab("o4", "t", "n", "1", StoreExChangeOrderStatus(0, "Pending"))), true)
        idle()
        // After a fourth row is added, the frame grows past the three-row height h.
        assertTrue(frame.height > h)
        val table = frame.findViewById<com.bin.david.form.core.SmartTable<*>>(R.id.table)
        // The inner SmartTable's minTableWidth equals the frame's laid-out width.
        assertEquals(frame.width, table.config.minTableWidth)
    }
}

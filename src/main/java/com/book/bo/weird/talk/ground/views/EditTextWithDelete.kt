/*
 * Turns an EditText into a field whose end icon shows only while it holds text, and a tap on that
 * icon clears the text. The init block reads the icons, size, tint and target id from attributes,
 * then scales and tints the drawables once. A TextWatcher is registered on attach and removed on
 * detach; its afterTextChanged updates the icon and then calls the caller's callback. Focus
 * changes mark a view found by id among the ancestors' subtrees as selected, caching it once
 * found.
 */
package com.book.bo.weird.talk.ground.views

import android.content.Context
import android.content.res.TypedArray
import android.graphics.ColorFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.Log
import android.util.Size
import android.view.MotionEvent
import android.view.View
import android.view.ViewParent
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import com.book.bo.weird.talk.R
import kotlin.math.max

class EditTextWithDelete @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : AppCompatEditText(context, attrs, defStyle), TextWatcher {
    private val deleteRect: Rect = Rect()
    /**
     * Slots follow compoundDrawablesRelative order: 0 start, 1 top, 2 end (the delete icon), 3
     * bottom.
     */
    private var mDrawableArray = arrayOf<Drawable?>(null, null, null, null)
    private var mEditIconSize: Float = 20f
    private var mEditIconStart: Int = 0
    private var mEditIconEnd: Int = 0
    private var iconColor: Int = 0
    private var targetId: Int = View.NO_ID
    /**
     * Stays null unless a non-transparent color is given, and then the drawables keep their own
     * colors.
     */
    private var iconColorFilter: ColorFilter? = null
    /**
     * Runs after every text change, once the end icon has been updated.
     */
    private var callback: (() -> Unit)? = null
    /**
     * Cached after the first successful lookup; while it is null, each focus change searches
     * again.
     */
    private var targetView: View? = null
    init {
        val colorTransparent: Int =
            ContextCompat.getColor(context, android.R.color.transparent)
        val obtainStyledAttributes: TypedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.EditTextWithDeleteV2,
        )
        // Defaults to 20dp in pixels. Kept as a Float so the scale ratios in scaledIconSize are not
        // truncated.
        mEditIconSize =
            1F * obtainStyledAttributes.getDimensionPixelSize(
                R.styleable.EditTextWithDeleteV2_g_edit_icon_size,
                dp2px(context, mEditIconSize),
            )
        mEditIconStart =
            obtainStyledAttributes.getResourceId(
                R.styleable.EditTextWithDeleteV2_g_edit_icon_start,
                0,
            )
        mEditIconEnd =
            obtainStyledAttributes.getResourceId(
                R.styleable.EditTextWithDeleteV2_g_edit_icon_end,
                0,
            )
        iconColor =
            obtainStyledAttributes.getColor(
                R.styleable.EditTextWithDeleteV2_g_edit_icon_color,
                colorTransparent,
            )
        // View.NO_ID means no target; searchById then returns null straight away.
        targetId =
            obtainStyledAttributes.getResourceId(
                R.styleable.EditTextWithDeleteV2_target_id,
                View.NO_ID,
            )
        obtainStyledAttributes.recycle()
        // Transparent doubles as "no color given", so an explicit transparent color also leaves
        // the icons untinted.
        if (iconColor != colorTransparent) {
            iconColorFilter =
                PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC_IN)
        }
        isFocusableInTouchMode = true
        // Starts from the drawables set through the standard XML attributes; the custom start and
        // end icons replace slots 0 and 2.
        mDrawableArray = compoundDrawablesRelative
        if (mEditIconStart != 0) {
            mDrawableArray[0] = ContextCompat.getDrawable(context, mEditIconStart)
        }
        if (mEditIconEnd != 0) {
            mDrawableArray[2] = ContextCompat.getDrawable(context, mEditIconEnd)
        }
        // Each non-null drawable gets explicit bounds, which setCompoundDrawables needs because it
        // uses the bounds as they are; null slots stay null.
        mDrawableArray.indices.map { index ->
            scaledIconSize(mDrawableArray[index]).let { size ->
                mDrawableArray[index] =
                    mDrawableArray[index]?.apply {
                        setBounds(0, 0, size.width, size.height)
                        iconColorFilter?.let { colorFilter = it }
                    }
            }
        }
        // The watcher is only added on attach, so this sets the icon for any text already present
        // at construction.
        setIconEnd()
        setOnFocusChangeListener { view, hasFocus ->
            Log.d(TAG, "hasFocus : $hasFocus")
            Log.d(TAG, "targetView : ${targetView == null}")
            if (targetView == null) {
                targetView = searchById(parent)
            }
            targetView?.isSelected = hasFocus
        }
    }

    /**
     * Scales by the larger of the two ratios, so the shorter side reaches mEditIconSize and the
     * other grows in proportion; a 10x20 icon with size 20 gives ratios 2 and 1, so it becomes
     * 20x40.
     */
    private fun scaledIconSize(drawable: Drawable?): Size {
        if (drawable == null) {
            return Size(0, 0)
        }
        val itemWidth: Float = 1f * drawable.intrinsicWidth
        val itemHeight: Float = 1f * drawable.intrinsicHeight
        val max: Float = max(mEditIconSize / itemWidth, mEditIconSize / itemHeight)
        return Size((itemWidth * max).toInt(), (itemHeight * max).toInt())
    }

    /**
     * Adding 0.5 rounds to the nearest pixel, so 20dp at density 2.625 gives 52.5 + 0.5, which
     * becomes 53.
     */
    private fun dp2px(context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }

    /**
     * Start, top and bottom icons always show; only the end slot follows the text length.
     */
    private fun setIconEnd() {
        if (length() == 0) {
            setCompoundDrawables(
                mDrawableArray[0],
                mDrawableArray[1],
                null,
                mDrawableArray[3],
            )
        } else {
            setCompoundDrawables(
                mDrawableArray[0],
                mDrawableArray[1],
                mDrawableArray[2],
                mDrawableArray[3],
            )
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Without an end icon there is nothing to hit, so touch handling stays the default.
        if (mDrawableArray[2] == null) return super.onTouchEvent(event)
        // The hit test runs on UP only (a CANCEL is no tap), and only while the icon shows, that is
        // while there is text.
        if (event != null && event.action == MotionEvent.ACTION_UP && length() > 0) {
            val x: Int = event.rawX.toInt()
            val y: Int = event.rawY.toInt()
            deleteRect.setEmpty()
            getGlobalVisibleRect(deleteRect)
            // The total end padding includes the icon and its drawable padding; with 10px padding
            // and a 20px icon the strip is 30px wide.
            val rightTouchPadding: Int = max(this.totalPaddingEnd, this.totalPaddingRight)
            // The hit strip is the right end of the visible rect, as wide as that padding (which
            // already holds the icon), compared against raw coordinates.
            deleteRect.left = deleteRect.right - rightTouchPadding
            if (deleteRect.contains(x, y)) {
                // Clearing fires afterTextChanged while attached, which hides the icon and runs
                // the callback; returning true consumes the UP.
                setText("")
                return true
            }
        }
        return super.onTouchEvent(event)
    }

    /**
     * This one override serves both TextView's own onTextChanged hook and the TextWatcher method
     * with the same signature, and it does nothing.
     */
    public override fun onTextChanged(
        s: CharSequence?,
        start: Int,
        before: Int,
        count: Int,
    ) {
    }

    override fun beforeTextChanged(
        s: CharSequence?,
        start: Int,
        count: Int,
        after: Int,
    ) {
    }

    override fun afterTextChanged(s: Editable?) {
        setIconEnd()
        callback?.invoke()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Adding here and removing on detach keeps exactly one registration of this watcher while
        // the view is attached.
        addTextChangedListener(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeTextChangedListener(this)
    }

    fun getEditor(): EditTextWithDelete = this

    /**
     * Gives an empty string when the text is null.
     */
    fun getTextString() = text?.toString() ?: ""

    fun setText(mText: String) {
        super.setText(mText)
    }

    fun setOnAfterTextChanged(callback: (() -> Unit)?) {
        this.callback = callback
    }

    /**
     * Walks up from the given parent, searching each ancestor's whole subtree, so the nearest
     * ancestor containing the id wins. It stops with null at a parent that is not a View, such as
     * the window root.
     */
    private fun searchById(mView: ViewParent?): View? {
        if (targetId == View.NO_ID) return null
        Log.d(TAG, "searchById targetId: $targetId")
        Log.d(TAG, "searchById mView : $mView")
        Log.d(TAG, "searchById mView type: ${mView is View}")
        val view: View = mView as? View ?: return null
        val mParent = view.parent
        val found = view.findViewById<View?>(targetId)
        return found ?: searchById(mParent)
    }

    companion object {
        private const val TAG: String = "EditTextWithDelete"
    }
}

/*
 * Draws a text view through FontViewProxyImpl and widens its letter spacing to 0.6em when the text
 * is only CJK ideographs and spaces. Any other text gets no extra spacing.
 */
package com.book.bo.weird.talk.ground.views

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.book.bo.weird.talk.ground.views.fontview.view.FontViewProxyImpl

class TitleTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : AppCompatTextView(context, attrs, defStyle) {

    private val mImpl = FontViewProxyImpl()

    init {
        mImpl.onInit(context, this, attrs)
    }

    private fun isChineseChar(c: Char): Boolean {
        // Covers the main CJK Unified Ideographs range up to U+9FA5 and Extension A.
        return c in '\u4E00'..'\u9FA5' || c in '\u3400'..'\u4DBF'
    }

    /**
     * Empty or blank text counts as all-Chinese, so it also gets the 0.6 spacing.
     */
    private fun isAllChinese(str: String):Boolean{
        val trimmed = str.trim()
        for (i in 0 until trimmed.length){
            val item = trimmed[i]
            if (item != ' ' && !isChineseChar(item)){
                return false
            }
        }
        return true
    }

    /**
     * Drawing goes through mImpl, given the paint and a lambda that runs the default TextView
     * drawing.
     */
    override fun onDraw(canvas: Canvas) {
        mImpl.onDraw(canvas, paint) {
            super.onDraw(canvas)
        }
    }
    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        val str = text?.toString() ?: ""
        letterSpacing = if (isAllChinese(str)){
            0.6f
        }else{
            0f
        }
    }
}

/*
 * Reads per-view font settings from the FontTextView attributes in onInit and applies the typeface
 * once through FontUtils. On each draw it then sets fake bold and an optional stroke on the paint.
 * Each view owns one instance.
 */
package com.book.bo.weird.talk.ground.views.fontview.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import com.book.bo.weird.talk.R
import com.book.bo.weird.talk.ground.views.fontview.FontUtils

@SuppressLint("CustomViewStyleable")
class FontViewProxyImpl : FontViewProxy {
    private var mTypeface: Typeface? = null
    private var isTextBold: Boolean = false
    private var mStrokeWidth = 0f

    /**
     * The stroke width and FILL_AND_STROKE style hold only during the callback; the old width and
     * style are restored afterwards.
     */
    override fun onDraw(canvas: Canvas, mPaint: Paint, mCallBack: (Canvas) -> Unit) {
        mPaint.isFakeBoldText = isTextBold
        if (mStrokeWidth == 0f){
            mCallBack.invoke(canvas)
        }else{
            val savedStrokeWidth = mPaint.strokeWidth
            val savedStyle = mPaint.style
            mPaint.strokeWidth = mStrokeWidth
            mPaint.style = Paint.Style.FILL_AND_STROKE
            mCallBack.invoke(canvas)
            mPaint.strokeWidth = savedStrokeWidth
            mPaint.style = savedStyle
        }
    }

    override fun onInit(context: Context, view: View, attrs: AttributeSet?) {
        val array = context.obtainStyledAttributes(attrs, R.styleable.FontTextView)
        mTypeface = array.getFont(R.styleable.FontTextView_text_font)
        isTextBold = array.getBoolean(R.styleable.FontTextView_text_add_bold,isTextBold)
        // fontScale 0 or absent gives no stroke, 1 gives 0.6, and any other value, such as 2,
        // gives 1.4.
        mStrokeWidth = when(array.getInt(R.styleable.FontTextView_fontScale,0)){
            0 -> 0f
            1 -> 0.6f
            else -> 1.4f
        }
        array.recycle()
        if (mTypeface != null) {
            FontUtils.getInstance().replaceFont(view, mTypeface!!)
        }
    }
}

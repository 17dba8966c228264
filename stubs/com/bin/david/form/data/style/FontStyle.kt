// Stand-in for SmartTable's FontStyle: text size, colour and weight.
package com.bin.david.form.data.style

import android.graphics.Color
import android.graphics.Paint

class FontStyle {
    private var mTextSize = 30
    private var mTextColor = Color.BLACK
    private var mIsBold = false

    fun setTextSize(textSize: Int) = apply { mTextSize = textSize }

    fun setTextColor(textColor: Int) = apply { mTextColor = textColor }

    fun setIsBold(isBold: Boolean) = apply { mIsBold = isBold }

    internal fun fillPaint(paint: Paint) {
        paint.textSize = mTextSize.toFloat()
        paint.color = mTextColor
        paint.isFakeBoldText = mIsBold
        paint.style = Paint.Style.FILL
    }
}

// Stand-in for SmartTable's LineStyle: grid line width and colour.
package com.bin.david.form.data.style

import android.graphics.Paint

class LineStyle(private val mWidth: Float, private val mColor: Int) {
    internal fun fillPaint(paint: Paint) {
        paint.strokeWidth = mWidth
        paint.color = mColor
        paint.style = Paint.Style.STROKE
    }
}

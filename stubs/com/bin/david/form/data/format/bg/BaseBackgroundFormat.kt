// Stand-in for SmartTable's BaseBackgroundFormat: fills a cell with one colour.
package com.bin.david.form.data.format.bg

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect

class BaseBackgroundFormat(private val mColor: Int) {
    internal fun drawBackground(canvas: Canvas, rect: Rect, paint: Paint) {
        paint.color = mColor
        paint.style = Paint.Style.FILL
        canvas.drawRect(rect, paint)
    }
}

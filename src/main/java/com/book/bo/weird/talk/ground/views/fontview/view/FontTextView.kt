/*
 * Text view whose typeface, fake bold and stroke come from FontViewProxyImpl. They are read from
 * attributes at construction and applied around every superclass draw.
 */
package com.book.bo.weird.talk.ground.views.fontview.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class FontTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AppCompatTextView(context, attrs, defStyle) {
    private val mImpl = FontViewProxyImpl()

    init {
        mImpl.onInit(context, this,attrs)
    }

    override fun onDraw(canvas: Canvas) {
        mImpl.onDraw(canvas,paint){
            super.onDraw(canvas)
        }
    }
}

/*
 * BoIconText variant that reads font, fake bold and stroke attributes through FontViewProxyImpl at
 * construction. It wraps each superclass draw in that helper's paint setup.
 */
package com.book.bo.weird.talk.ground.views.fontview.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import com.book.bo.weird.talk.ground.views.BoIconText

class FontIconText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : BoIconText(context, attrs, defStyle) {
    private val mImpl = FontViewProxyImpl()

    init {
        mImpl.onInit(context,this,attrs)
    }

    override fun onDraw(canvas: Canvas) {
        mImpl.onDraw(canvas,paint){
            super.onDraw(canvas)
        }
    }
}

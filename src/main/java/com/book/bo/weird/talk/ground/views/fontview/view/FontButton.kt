/*
 * Button that draws through a FontViewProxyImpl. Its attributes set the font, fake bold and stroke
 * at construction, and each draw runs the normal button drawing inside that paint setup.
 */
package com.book.bo.weird.talk.ground.views.fontview.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

class FontButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatButton(context, attrs, defStyleAttr) {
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

/*
 * Radio button that uses FontViewProxyImpl for font, fake bold and stroke. Its default style
 * attribute is the platform radioButtonStyle, so instances built in code keep radio styling.
 */
package com.book.bo.weird.talk.ground.views.fontview.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatRadioButton

class FontRadioButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.radioButtonStyle
) : AppCompatRadioButton(context, attrs, defStyleAttr) {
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

/*
 * Font helper contract: onInit reads a view's attributes, and onDraw wraps that view's own drawing
 * callback.
 */
package com.book.bo.weird.talk.ground.views.fontview.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

interface FontViewProxy {
    fun onInit(context: Context,view: View,attrs: AttributeSet? = null)
    fun onDraw(canvas: Canvas,mPaint: Paint,mCallBack: (Canvas) -> Unit)
}

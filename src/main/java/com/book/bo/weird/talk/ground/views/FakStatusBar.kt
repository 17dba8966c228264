/*
 * Sizes a view to the display cutout of the top activity's window. In portrait its height is the
 * sum of the top and bottom safe insets, and it is zero when there is no cutout. In landscape the
 * measured size stays as the default measure sets it, and in the layout editor the height is zero.
 */
package com.book.bo.weird.talk.ground.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.core.view.ViewCompat
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ScreenUtils

class FakStatusBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {

    private fun displayCutoutHeight(): Int {
        var safeInsetL = 0
        var safeInsetR = 0
        // Any missing activity, window, insets or cutout leaves both values at 0.
        ActivityUtils.getTopActivity()?.window?.let { window ->
            ViewCompat.getRootWindowInsets(window.decorView)?.let { windowInset ->
                windowInset.displayCutout?.let { cutout ->
                    if (ScreenUtils.isLandscape()) {
                        safeInsetL = cutout.safeInsetLeft
                        safeInsetR = cutout.safeInsetRight
                    } else {
                        safeInsetL = cutout.safeInsetBottom
                        safeInsetR = cutout.safeInsetTop
                    }
                }
            }
        }
        return safeInsetL + safeInsetR
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (!isInEditMode) {
            // In landscape the height measured by super stays as it is.
            if (ScreenUtils.isPortrait()) {
                setMeasuredDimension(
                    measuredWidth,
                    displayCutoutHeight(),
                )
            }
        } else {
            setMeasuredDimension(measuredWidth, 0)
        }
    }
}

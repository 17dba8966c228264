/*
 * Relative layout that reads an optional text_font attribute once at construction. It applies that
 * typeface through FontUtils to each child as the child is added, whether inflated from XML or
 * added later.
 */
package com.book.bo.weird.talk.ground.views.fontview.layout

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import com.book.bo.weird.talk.R
import com.book.bo.weird.talk.ground.views.fontview.FontUtils

@SuppressLint("CustomViewStyleable")
class FontTextLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RelativeLayout(context, attrs, defStyle) {
    private var mTypeface: Typeface? = null

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.FontTextLayout)
        mTypeface = array.getFont(R.styleable.FontTextLayout_text_font)
        array.recycle()
    }

    /**
     * Runs once per added child; without the attribute nothing is replaced.
     */
    override fun onViewAdded(child: View?) {
        super.onViewAdded(child)
        if (mTypeface != null && child != null) {
            FontUtils.getInstance().replaceFont(child, mTypeface!!)
        }
    }
}

/*
 * A shared instance that applies one typeface through a whole view tree.
 */
package com.book.bo.weird.talk.ground.views.fontview

import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

class FontUtils private constructor() {
    /**
     * Sets the typeface on the view when it shows text, or on every text view inside it.
     */
    fun replaceFont(view: View, typeface: Typeface) {
        // Any TextView subclass, such as a Button or EditText, takes the typeface directly. Groups
        // are walked depth-first, and other views are left alone.
        if (view is TextView) {
            view.typeface = typeface
        } else if (view is ViewGroup) {
            for (i in 0 until view.childCount) replaceFont(view.getChildAt(i), typeface)
        }
    }

    companion object {
        private val mInstance = FontUtils()

        @JvmStatic
        fun getInstance() = mInstance
    }
}

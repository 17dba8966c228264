// Stand-in for XPopup (com.lxj.xpopup), not served by any registry: only the members Bo calls.
package com.lxj.xpopup.core

import android.content.Context
import android.view.Gravity

/** A popup in the middle of the window. */
open class CenterPopupView(context: Context) : BasePopupView(context) {
    override fun placeContent(lp: LayoutParams) {
        lp.gravity = Gravity.CENTER
    }
}

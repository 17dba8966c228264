// Stand-in for XPopup (com.lxj.xpopup), not served by any registry: only the members Bo calls.
package com.lxj.xpopup.core

import android.content.Context
import android.view.Gravity

/** A popup along the bottom edge of the window. */
open class BottomPopupView(context: Context) : BasePopupView(context) {
    override fun placeContent(lp: LayoutParams) {
        // No drag-to-dismiss here, unlike XPopup's.
        lp.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
    }
}

// Stand-in for XPopup (com.lxj.xpopup), not served by any registry: only the members Bo calls.
package com.lxj.xpopup.core

import android.content.Context
import android.view.Gravity

/** A popup just below its anchor (atView, else watchView), left edges aligned. */
open class AttachPopupView(context: Context) : BasePopupView(context) {
    /**
     * Always below here, unlike XPopup, which flips above lacking room.
     */
    override fun placeContent(lp: LayoutParams) {
        val anchor = popupInfo?.atView ?: popupInfo?.watchView ?: return super.placeContent(lp)
        val loc = IntArray(2)
        anchor.getLocationInWindow(loc)
        lp.gravity = Gravity.TOP or Gravity.START
        lp.leftMargin = loc[0]
        lp.topMargin = loc[1] + anchor.height
    }
}

// Stand-in for XPopup (com.lxj.xpopup), not served by any registry: only the members Bo calls.
package com.lxj.xpopup.core

import android.content.Context
import android.view.Gravity
import com.lxj.xpopup.enums.PopupPosition

/** A full-height popup on the left edge, or the right one with PopupPosition.Right. */
open class DrawerPopupView(context: Context) : BasePopupView(context) {
    override fun placeContent(lp: LayoutParams) {
        lp.height = LayoutParams.MATCH_PARENT
        // Appears without sliding in, unlike XPopup's drawer.
        lp.gravity = if (popupInfo?.popupPosition == PopupPosition.Right) Gravity.END else Gravity.START
    }
}

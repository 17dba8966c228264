// Stand-in for XPopup (com.lxj.xpopup), not served by any registry: only the members Bo calls.
package com.lxj.xpopup.core

import android.view.View
import com.lxj.xpopup.enums.PopupAnimation
import com.lxj.xpopup.enums.PopupPosition
import com.lxj.xpopup.interfaces.XPopupCallback

/** The options a popup is shown with, as set on XPopup.Builder. */
class PopupInfo {
    var xPopupCallback: XPopupCallback? = null
    var hasShadowBg = true
    /**
     * Never read by this stub; XPopup blurs the background when true.
     */
    var hasBlurBg = false
    var hasStatusBarShadow = false
    var hasStatusBar = true
    var hasNavigationBar = true
    var isDestroyOnDismiss = false
    var moveUpToKeyboard = true
    var popupPosition: PopupPosition? = null
    var popupWidth = 0
    var popupAnimation: PopupAnimation? = null
    var atView: View? = null
    var watchView: View? = null
    var dismissOnBackPressed = true
    var dismissOnTouchOutside = true
}

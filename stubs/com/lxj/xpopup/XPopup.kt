// Stand-in for XPopup (com.lxj.xpopup), not served by any registry: only the members Bo calls.
package com.lxj.xpopup

import android.content.Context
import android.view.View
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.PopupInfo
import com.lxj.xpopup.enums.PopupAnimation
import com.lxj.xpopup.enums.PopupPosition
import com.lxj.xpopup.impl.ConfirmPopupView
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.lxj.xpopup.interfaces.XPopupCallback

object XPopup {
    /** Collects the options, then hands them to the popup it builds or is given. */
    class Builder(private val context: Context) {
        private val mInfo = PopupInfo()

        fun setPopupCallback(callback: XPopupCallback?) = apply { mInfo.xPopupCallback = callback }
        fun hasShadowBg(b: Boolean) = apply { mInfo.hasShadowBg = b }
        fun hasBlurBg(b: Boolean) = apply { mInfo.hasBlurBg = b }
        fun hasStatusBarShadow(b: Boolean) = apply { mInfo.hasStatusBarShadow = b }
        fun hasStatusBar(b: Boolean) = apply { mInfo.hasStatusBar = b }
        fun hasNavigationBar(b: Boolean) = apply { mInfo.hasNavigationBar = b }
        fun isDestroyOnDismiss(b: Boolean) = apply { mInfo.isDestroyOnDismiss = b }
        fun moveUpToKeyboard(b: Boolean) = apply { mInfo.moveUpToKeyboard = b }
        fun popupPosition(position: PopupPosition?) = apply { mInfo.popupPosition = position }
        fun popupWidth(width: Int) = apply { mInfo.popupWidth = width }
        fun popupAnimation(animation: PopupAnimation?) = apply { mInfo.popupAnimation = animation }
        fun atView(view: View?) = apply { mInfo.atView = view }
        /**
         * This stub only stores the view. XPopup also sets a touch listener on it that records
         * where the view was pressed, so an attached popup can appear at that point.
         */
        fun watchView(view: View?) = apply { mInfo.watchView = view }
        fun dismissOnBackPressed(b: Boolean) = apply { mInfo.dismissOnBackPressed = b }
        fun dismissOnTouchOutside(b: Boolean) = apply { mInfo.dismissOnTouchOutside = b }

        fun asCustom(popupView: BasePopupView?): BasePopupView =
            popupView!!.also { it.popupInfo = mInfo }

        fun asConfirm(title: CharSequence, content: CharSequence, listener: OnConfirmListener?): ConfirmPopupView =
            ConfirmPopupView(context, title, content, listener).also { it.popupInfo = mInfo }
    }
}

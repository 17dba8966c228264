// Stand-in for XPopup (com.lxj.xpopup), not served by any registry: only the members Bo calls.
// Java, so that overriders may declare the popup parameter nullable or not.
package com.lxj.xpopup.interfaces;

import com.lxj.xpopup.core.BasePopupView;

public interface XPopupCallback {
    void onShow(BasePopupView popupView);

    void onDismiss(BasePopupView popupView);
}

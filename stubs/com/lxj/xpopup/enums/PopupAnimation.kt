// Stand-in for XPopup (com.lxj.xpopup), not served by any registry: only the members Bo calls.
package com.lxj.xpopup.enums

enum class PopupAnimation { ScaleAlphaFromCenter }

/*
 * A plain frame carrying three mutable panel links, all null until a caller sets them; the class
 * itself never reads them.
 */
package com.book.bo.weird.talk.ground.views.abs_view_panel

import android.content.Context
import android.widget.FrameLayout

/**
 * The wrapper a panel's layout sits in: mProxy is its panel, mPreView the panel view it covers,
 * mCurrentProxy the one that removes it.
 */
class ViewPanelView(context: Context) : FrameLayout(context) {
    var mPreView: ViewPanelView? = null
    var mCurrentProxy: ViewPanelProxy? = null
    var mProxy: ViewPanelProxy? = null
}

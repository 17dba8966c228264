/*
 * No-op defaults for stacking panels: attach over a proxy or a previous view, detach one or all,
 * and refresh.
 */
package com.book.bo.weird.talk.ground.views.abs_view_panel

interface ViewPanelProxy: ViewPanelLifecycleOb {
    fun addToParent(mProxy: ViewPanelProxy? = null){}
    fun addToParent(mPreView: ViewPanelView? = null){}
    fun removeFromParent(){}
    fun removeAllFromParent(){}
    fun onReViews(){}
}

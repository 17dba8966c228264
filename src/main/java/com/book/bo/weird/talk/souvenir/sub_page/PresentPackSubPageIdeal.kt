package com.book.bo.weird.talk.souvenir.sub_page

import android.view.View

/**
 * Contract for the frame's sub pages: a page id plus title and icon resources. By default, opening
 * hides the root view through alpha 0 and closing restores it.
 */
interface PresentPackSubPageIdeal {

    fun onRootView(): View
    fun pageId(): Int
    fun title(): Int
    fun icon(): Int
    fun animateDuration(): Long = 500L
    fun isPageOpened(): Boolean = false
    fun onPageOpenedStatus(mOpenedStatus: Boolean) {
        onRootView().alpha = if (mOpenedStatus) 0F else 1F
    }

    fun onPageSupportVisible() {}
    fun onPageSupportInvisible() {}
}

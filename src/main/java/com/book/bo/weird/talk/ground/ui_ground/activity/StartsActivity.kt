/*
 * Base activity that hides the system bars each time one of its pages comes to the front.
 */
package com.book.bo.weird.talk.ground.ui_ground.activity

import com.book.bo.weird.talk.ground.utils.hideSysUI
import me.yokeyword.fragmentation.SupportActivity

/**
 * Base of the SDK's pages: Fragmentation's activity (loadRootFragment, onBackPressedSupport). The
 * system bars stay hidden over the game, as the popups expect when they hide them again.
 */
open class StartsActivity : SupportActivity() {
    /**
     * onResume runs on every return to the foreground, so bars brought back while the page was
     * away are hidden again.
     */
    override fun onResume() {
        super.onResume()
        hideSysUI()
    }
}

/*
 * A lifecycle observer that reacts to no event by default, so a panel overrides onStateChanged
 * only when it needs one.
 */
package com.book.bo.weird.talk.ground.views.abs_view_panel

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Lets a panel follow its host's lifecycle; it ignores the events unless it overrides this.
 */
interface ViewPanelLifecycleOb : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {}
}

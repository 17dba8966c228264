/*
 * A view's start, stop and destroy callbacks, each receiving the lifecycle owner.
 */
package com.book.bo.weird.talk.ground.views.xview

import androidx.lifecycle.LifecycleOwner

/** The lifecycle events XViewLifeCycleObserverAdapter forwards. */
interface XViewLifeCycleObserver {
    fun onStart(owner: LifecycleOwner)

    fun onStop(owner: LifecycleOwner)

    fun onDestroy(owner: LifecycleOwner)
}

/*
 * Forwards only start, stop and destroy events to the optional XViewLifeCycleObserver, always
 * passing the owner given at construction rather than the event's owner; create, pause and resume
 * just run the default implementations.
 */
package com.book.bo.weird.talk.ground.views.xview

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

class XViewLifeCycleObserverAdapter(
    private val mLifecycleOwner: LifecycleOwner, private val mObserver: XViewLifeCycleObserver?
) : DefaultLifecycleObserver {


    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        mObserver?.onDestroy(mLifecycleOwner)
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
    }

    /**
     * When mObserver is null, nothing happens here.
     */
    override fun onStart(owner: LifecycleOwner) {
        mObserver?.onStart(mLifecycleOwner)
    }

    override fun onStop(owner: LifecycleOwner) {
        mObserver?.onStop(mLifecycleOwner)
    }
}

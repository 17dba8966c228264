/*
 * Base fragment whose setup runs in a fixed order. onCreateView inflates getLayoutId(), and
 * onViewCreated runs onInitView and then sets initView. onSupportVisible runs lazyInit only once
 * initView is true. Subclasses put view lookups in onInitView and their first load in lazyInit.
 */
package com.book.bo.weird.talk.ground.ui_ground.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import me.yokeyword.fragmentation.SupportFragment

/**
 * Base page: inflates getLayoutId(), runs onInitView on every new view and lazyInit the first
 * time the page is visible after that. Pages that are reused (the pager keeps its instances)
 * reset initView/loaded in onDestroy so the next use sets up and loads again.
 */
abstract class BoFragment : SupportFragment() {
    /** When false the page never takes a back press, leaving it to its host. */
    @JvmField
    var mSuperBackPressedSupport = true
    @JvmField
    var initView = false
    @JvmField
    var loaded = false

    abstract fun getLayoutId(): Int

    open fun onInitView(view: View, savedInstanceState: Bundle?) {}

    open fun lazyInit() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onInitView(view, savedInstanceState)
        initView = true
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // The initView check makes lazyInit wait until onInitView has run. loaded is set before
        // the call, so a visibility change during lazyInit does not run it twice.
        if (initView && !loaded) {
            loaded = true
            lazyInit()
        }
    }

    /**
     * With the flag false this returns false without asking super, so the host handles the press.
     */
    override fun onBackPressedSupport(): Boolean = mSuperBackPressedSupport && super.onBackPressedSupport()
}

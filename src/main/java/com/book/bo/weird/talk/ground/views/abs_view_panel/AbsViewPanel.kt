/*
 * Wraps a subclass's inflated layout in a clickable ViewPanelView and stacks it over a parent
 * ViewGroup. The wrapper's mPreView, mCurrentProxy and mProxy fields chain panels together.
 * addToParent attaches the wrapper and fades the previous view out. removeFromParent fades back,
 * notifies the previous panel through onReViews and detaches. removeAllFromParent hands off
 * backwards along the chain.
 */
package com.book.bo.weird.talk.ground.views.abs_view_panel

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.book.bo.weird.talk.ground.utils.goneAlphaAnimation
import com.book.bo.weird.talk.ground.utils.visibleAlphaAnimation

abstract class AbsViewPanel(@JvmField protected val mContext: Context, @JvmField protected val mParentView: ViewGroup) :
    ViewPanelProxy {
    /**
     * Set on the first attach, so initView and observer registration run only once. It is never
     * reset, so re-adding a removed panel skips both.
     */
    private var isInitView = false
    @JvmField protected var mContentView: ViewPanelView? = null
    private var mTag = ""

    init {
        mTag = this.javaClass.simpleName
        // getLayoutId runs here, during base construction and before subclass properties are
        // initialized, so it must not read subclass fields.
        mContentView = ViewPanelView(mContext)
        // A clickable wrapper consumes touches, so they do not reach views beneath the panel.
        mContentView?.isClickable = true
        val view = LayoutInflater.from(mContext).inflate(getLayoutId(),mParentView,false)
        mContentView?.addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    /**
     * Only an AppCompatActivity context gets lifecycle events; with any other context this and
     * removeObserver do nothing.
     */
    private fun addObserver(){
        (mContext as? AppCompatActivity)?.lifecycle?.addObserver(this)
    }

    private fun removeObserver(){
        (mContext as? AppCompatActivity)?.lifecycle?.removeObserver(this)
    }

    override fun addToParent(mProxy: ViewPanelProxy?) {
        mContentView?.mCurrentProxy = mProxy
        mContentView?.mProxy = this
        mContentView?.let { mParentView.addView(it,layoutParams()) }
        enterInAnim(null)
        if (!isInitView){
            initView()
            addObserver()
            isInitView = true
        }
    }

    /**
     * Makes this panel its own current proxy and adds the wrapper only when it has no parent, so
     * repeat calls do not add it twice.
     */
    override fun addToParent(mPreView: ViewPanelView?) {
        this.mContentView?.mPreView = mPreView
        this.mContentView?.mCurrentProxy = this
        this.mContentView?.mProxy = this
        if (mContentView != null && mContentView?.parent == null){
            val params = layoutParams()
            mContentView?.layoutParams = params
            mParentView.addView(mContentView,params)
        }
        enterInAnim(mPreView)
        if (!isInitView){
            initView()
            addObserver()
            isInitView = true
        }
    }

    /**
     * Without a previous view, removal of the whole chain is delegated to the current proxy.
     */
    override fun removeFromParent() {
        removeObserver()
        if (mContentView?.mPreView != null){
            exitAnim()
            mContentView?.mPreView?.mProxy?.onReViews()
            onRemove()
        }else{
            mContentView?.mCurrentProxy?.removeAllFromParent()
            mContentView?.mCurrentProxy = null
        }
    }

    /**
     * Defers to the previous view's current proxy, recursing back to a panel with no previous
     * view. That panel detaches itself if it is its own proxy and otherwise forwards again.
     */
    override fun removeAllFromParent() {
        removeObserver()
        if (mContentView?.mPreView != null){
            mContentView?.mPreView?.mCurrentProxy?.removeAllFromParent()
            mContentView?.mCurrentProxy = null
        }else if (mContentView?.mCurrentProxy === this){
            // A first panel that is its own proxy (added with no previous view) detaches itself.
            onRemove()
        }else{
            mContentView?.mCurrentProxy?.removeAllFromParent()
        }
    }

    override fun onReViews() {
        super<ViewPanelProxy>.onReViews()
    }

    override fun onStateChanged(owner: LifecycleOwner, event: Lifecycle.Event) {
        super<ViewPanelProxy>.onStateChanged(owner, event)
    }

    protected fun updateView(){
        mContentView?.removeAllViews()
        val view = LayoutInflater.from(mContext).inflate(getLayoutId(),mParentView,false)
        mContentView?.addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        initView()
    }

    abstract fun getLayoutId(): Int

    abstract fun initView()

    protected open fun exitAnim(){
        mContentView?.mPreView?.visibleAlphaAnimation()
        mContentView?.goneAlphaAnimation()
    }

    protected open fun enterInAnim(mPreView: ViewPanelView?){
        mPreView?.goneAlphaAnimation()
        mContentView?.visibleAlphaAnimation()
    }

    protected open fun onRemove(){
        mContentView?.parent?.let { (it as ViewGroup).removeView(mContentView) }
        mContentView?.mCurrentProxy = null
    }

    open fun layoutParams(): FrameLayout.LayoutParams{
        return FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT)
    }

}

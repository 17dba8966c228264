/*
 * Ties one StartsActivity to a local-broadcast receiver so that a newer copy of the same page
 * class can finish the older, paused copies. The lifecycle observer drives everything: ON_CREATE
 * registers the receiver for the class's simple name plus the extra actions, and ON_PAUSE marks
 * the page paused. A later resume clears that flag and broadcasts the name, unless the hook was
 * cancelled, and ON_DESTROY unregisters the receiver and resets state. cancelHook, or staying
 * resumed for 1000 ms, stops further resume broadcasts until the page is destroyed. Each received
 * action is also passed to the page's onPageHookAction when the page implements PageHook,
 * otherwise to the empty one here.
 */
package com.book.bo.weird.talk.ground.utils

import android.content.Intent
import android.content.IntentFilter
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.blankj.utilcode.util.ThreadUtils
import com.book.bo.weird.talk.ground.bo_context.BoContext
import com.book.bo.weird.talk.ground.ui_ground.activity.StartsActivity

class PageHookImpl(
    val extra: List<String> = listOf(),
) : PageHook {

    /**
     * An empty value means no page is bound; otherwise it is also the first action in the filter.
     */
    private var pageName: String = ""

    private var mReceiver: PageHookReceiver? = null

    /**
     * Once true it stays true until ON_DESTROY resets it.
     */
    private var isCancelHook: Boolean = false

    /**
     * Set on ON_PAUSE and cleared only by a resume that broadcasts, or by ON_DESTROY.
     */
    private var isPaused: Boolean = false

    companion object {
        /**
         * Sends within this process only, through the LocalBroadcastManager for BoContext's
         * context, to every receiver whose filter holds this action.
         */
        fun toSendBroadcast(action: String) {
            LocalBroadcastManager.getInstance(BoContext.getContext()).sendBroadcast(Intent(action))
        }
    }

    /**
     * Posted on each resume and removed on pause and destroy, so it runs only if the page stays
     * resumed for the full delay.
     */
    private val mCancelHookRun: Runnable = Runnable {
        isCancelHook = true
    }

    /**
     *  注册/开始/订阅 消息广播
     * @param context 用于获取 LocalBroadcastManager
     */
    private fun onRegisterBroadcast(context: StartsActivity) {
        // Drops any earlier receiver first so that at most one stays registered per instance.
        if (mReceiver != null) {
            onUnRegisterBroadcast(context)
        }
        mReceiver = PageHookReceiver()
        // A broadcast of this page's own name finishes it once it has been paused: another copy of
        // the page has resumed (the sender clears its own flag first). Every received action is
        // still passed to the page's onPageHookAction.
        mReceiver?.mAction = {
            if (it == pageName && isPaused) {
                // 在此页面内自我消亡
                context.finish()
            }
            (context as? PageHook ?: this).onPageHookAction(it)
        }
        // The filter is built from pageName as it is now, so withPage must have set it first.
        mReceiver?.run {
            val manager = LocalBroadcastManager.getInstance(context)
            manager.registerReceiver(this, onIntentFilter())
        }
    }

    /**
     * 解除整个事件流
     * @param context Intent broadcast 容器
     */
    private fun onUnRegisterBroadcast(context: StartsActivity) {
        // Clears the callback before unregistering, so the old receiver can no longer reach the
        // page.
        mReceiver?.run {
            mAction = null
            val manager = LocalBroadcastManager.getInstance(context)
            manager.unregisterReceiver(this)
            mReceiver = null
        }
    }

    override fun cancelHook() {
        isCancelHook = true
    }

    /**
     * 构建 Intent Filter 监听普遍
     */
    fun onIntentFilter(): IntentFilter {
        // A set keeps each action once, so an extra entry equal to the page name adds nothing.
        val actions = mutableSetOf<String>()
        actions.add(pageName)
        for (item in extra) {
            actions.add(item)
        }
        val filter = IntentFilter()
        for (item in actions) {
            filter.addAction(item)
        }
        return filter
    }

    override fun onPageHookAction(action: String) {
    }

    override fun <T : StartsActivity> withPage(page: T) {
        // Only the first call binds; later calls are ignored until ON_DESTROY clears pageName.
        if (pageName.isNotEmpty()) {
            return
        }
        // All instances of the same class share this action, which is what lets them finish one
        // another.
        pageName = page::class.java.simpleName
        val lifecycleEventObserver = object : LifecycleEventObserver {
            private var timeOnCreate: Long = 0L
            private var timeOnPause: Long = 0L
            override fun onStateChanged(
                source: LifecycleOwner,
                event: Lifecycle.Event,
            ) {
                when (event) {
                    Lifecycle.Event.ON_CREATE -> {
                        onRegisterBroadcast(page)
                        timeOnCreate = System.currentTimeMillis()
                    }

                    Lifecycle.Event.ON_RESUME -> {
                        // Posted before the early return, so every resume starts the cancel timer.
                        ThreadUtils.getMainHandler().postDelayed(mCancelHookRun, 1000)
                        if (isCancelHook || !isPaused) {
                            return
                        }
                        // Resumed, so its own broadcast finishes the paused copies, not this page.
                        isPaused = false
                        toSendBroadcast(pageName)
                    }

                    Lifecycle.Event.ON_PAUSE -> {
                        ThreadUtils.getMainHandler().removeCallbacks(mCancelHookRun)
                        isPaused = true
                        timeOnPause = System.currentTimeMillis()
                    }

                    Lifecycle.Event.ON_DESTROY -> {
                        ThreadUtils.getMainHandler().removeCallbacks(mCancelHookRun)
                        onUnRegisterBroadcast(page)
                        // Detaching and clearing pageName and the page's state lets this instance be
                        // bound to a page again.
                        page.lifecycle.removeObserver(this)
                        pageName = ""
                        isPaused = false
                        isCancelHook = false
                    }

                    else -> {}
                }
            }
        }
        page.lifecycle.addObserver(lifecycleEventObserver)
    }
}

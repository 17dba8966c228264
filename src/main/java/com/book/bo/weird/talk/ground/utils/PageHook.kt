package com.book.bo.weird.talk.ground.utils

import com.book.bo.weird.talk.ground.ui_ground.activity.StartsActivity

/**
 * Ties an activity's lifecycle to local broadcasts named after its class.
 */
interface PageHook {
    /**
     * @param page Activity StartsActivity
     * @see StartsActivity
     */
    fun <T : StartsActivity> withPage(page: T)

    /**
     * @param action 收到事件后触发回调
     */
    fun onPageHookAction(action: String)

    /**
     * 取消事件广播钩子
     */
    fun cancelHook()
}

/*
 * Contract of one payment channel helper, generic in T, the shape of its channel list. Results
 * come back through callbacks. getPayListChannel answers through mISuccess, or through mIError
 * with a code and a message. The outcome of toPay goes to the OnPayListener given to
 * setPayResultListener.
 */
package com.book.bo.weird.talk.ground.pay

import android.app.Activity
import android.content.Context
import com.book.bo.weird.talk.ground.bo_shape.deal_param.PayParam

/** A pay helper: loads the channel list T and pays an order. */
interface PayAidDefine<T> {
    fun getPayListChannel(mParam: PayParam?, mISuccess: (T) -> Unit, mIError: (Int, String) -> Unit)

    fun getPayResultListener(): OnPayListener?

    fun init(activity: Activity)

    /** True when the channel list is skipped and toPay runs at once. */
    val isImmediacyToPay: Boolean

    fun onDestroy()

    fun onPayIngVersion(mVersion: Int)

    fun queryHistoryOrder(activity: Activity, ignoredConsumed: Boolean)

    /**
     * getPayResultListener returns what was set here; null is allowed.
     */
    fun setPayResultListener(payResultListener: OnPayListener?)

    fun toPay(mContext: Context?, mParam: PayParam?)
}

/*
 * Keeps one lazily made instance holding a single pay listener, and setting a new listener
 * replaces the old one. payingEnd forwards to that listener and does nothing when none is set.
 */
package com.book.bo.weird.talk.pay.proxy

/**
 * What Bo.onPaying() returns: holds the game's pay listener. The payment page reports the result
 * through it and calls payingEnd when the page closes, whatever the way out.
 */
class PaymentProxy private constructor() {

    interface IPayListener {
        /** json: the PayParam of the paid order, as JSON. */
        fun success(json: String)

        fun error()

        /** The payment page has closed; comes after success or error, or alone when nothing was paid. */
        fun payingEnd() {}
    }

    companion object {
        private var mInstance: PaymentProxy? = null

        @JvmStatic
        fun getInstance(): PaymentProxy = mInstance ?: PaymentProxy().also { mInstance = it }
    }

    var iPayListener: IPayListener? = null

    fun payingEnd() {
        iPayListener?.payingEnd()
    }
}

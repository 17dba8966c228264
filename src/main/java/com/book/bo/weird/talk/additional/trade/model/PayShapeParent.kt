/*
 * Read-only fields of a channel group; any of them may be null.
 */
package com.book.bo.weird.talk.additional.trade.model

/**
 * The channel group of a pay channel: its voucher line (vouchersIcon, vouchersname, vouchersDec),
 * whether the real-pay line shows (isPayISShow) and its text (payname, then the money left after
 * the voucher). money is the price as the server sends it, e.g. "9.99".
 */
class PayShapeParent {
    val isPayISShow: Boolean? = null
    val vouchersIcon: String? = null
    val vouchersname: String? = null
    val vouchersDec: String? = null
    val payname: String? = null
    private val money: String? = null

    /**
     * Parses the price text. Null or unparsable text such as "9,99" gives 0.0, while "9.99" gives
     * 9.99.
     */
    fun money(): Double = money?.toDoubleOrNull() ?: 0.0
}

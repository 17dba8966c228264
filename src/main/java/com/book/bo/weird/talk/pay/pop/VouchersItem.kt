/*
 * Holds one voucher. Its helper parses the given string, not the field, so "12.5" gives 12.5 and
 * "abc" gives 0.0.
 */
package com.book.bo.weird.talk.pay.pop

/** A voucher of /vouchersList: money is what it takes off the price (0 for one that can't be used). */
class VouchersItem {
    val id: String? = null
    val name: String? = null
    val money: Double = 0.0

    /** The order's money string as a number, 0 when it is not one. */
    fun getPayParamMoney(money: String): Double = money.toDoubleOrNull() ?: 0.0
}

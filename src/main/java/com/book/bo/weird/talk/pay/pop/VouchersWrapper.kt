/*
 * Holds the voucher list, which is null when the response has none.
 */
package com.book.bo.weird.talk.pay.pop

/** The data of /vouchersList. */
class VouchersWrapper {
    val list: List<VouchersItem>? = null
}

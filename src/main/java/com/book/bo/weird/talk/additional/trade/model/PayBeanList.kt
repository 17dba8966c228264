/*
 * The list is null when the answer carries none, so callers must check for it.
 */
package com.book.bo.weird.talk.additional.trade.model

/** The data of /payments: the pay channels in list order. */
class PayBeanList {
    val list: List<AndroidPayShapeListItem>? = null
}

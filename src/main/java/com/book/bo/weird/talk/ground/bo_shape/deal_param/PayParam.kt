/*
 * Carries one order from the game to the payment page and on to /pay. toMap builds a linkedMapOf,
 * so the params always hold all five keys, in the order money, info, ext, payType, vouchersId.
 */
package com.book.bo.weird.talk.ground.bo_shape.deal_param

import java.io.Serializable

/**
 * The order the game asks to pay: money (e.g. "4.99"), info (what is bought, e.g. "100 Gems") and
 * ext (the currency sign shown before the money, "$" when null). The payment page fills in payType
 * (the chosen channel) and vouchersId (the chosen voucher, "" for none).
 */
class PayParam : Serializable {
    var money: String? = null
    var info: String? = null
    var ext: String? = null
    var payType: String? = null
    var vouchersId: String? = null

    /** The request params of /pay; a field not set is sent as "". */
    fun toMap(): Map<String, String> = linkedMapOf(
        "money" to (money ?: ""),
        "info" to (info ?: ""),
        "ext" to (ext ?: ""),
        "payType" to (payType ?: ""),
        "vouchersId" to (vouchersId ?: ""),
    )
}

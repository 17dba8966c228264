/*
 * One pay channel parsed from the server list. payTypeName exposes payType to the shared PayShape
 * code. The @Transient mVouchers marks the user's voucher choice as a transient field, which Gson
 * skips by default.
 */
package com.book.bo.weird.talk.additional.trade.model

import com.book.bo.weird.talk.ground.pay.PayShape
import com.book.bo.weird.talk.pay.pop.VouchersItem

/**
 * One channel of /payments. payType is the channel key (sent to /pay and /vouchersList);
 * isOnVouchers shows the voucher line; parent holds the channel's voucher and real-pay texts.
 */
class AndroidPayShapeListItem : PayShape.NorPayShapeListItem() {
    /**
     * Every val here defaults to null or "", and this class never assigns them afterwards.
     */
    val payType: String? = null
    override val payImg: String = ""
    override val payName: String = ""
    val isOnVouchers: Boolean = false
    val parent: PayShapeParent? = null

    /** The voucher the user picked for this channel; never from the server. */
    @Transient
    var mVouchers: VouchersItem? = null

    override val payTypeName: String?
        get() = payType
}

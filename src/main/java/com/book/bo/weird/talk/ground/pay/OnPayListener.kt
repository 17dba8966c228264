package com.book.bo.weird.talk.ground.pay

/** How a pay helper reports to the payment page. */
interface OnPayListener {
    /** The payment ended; msg is the text to show. */
    fun onResult(notifyStatus: Boolean, msg: String)

    /** Shows or hides the pay-in-progress overlay. */
    fun onShowDialog(isShowDialog: Boolean)

    /** The user left the pay page without a result. */
    fun onVanish()
}

/*
 * Models for the exchange-order table: Gson fills the wrapper and order beans from
 * /transferPayList, and create turns each order into a StoreExChangeTab row that the SmartTable
 * annotations lay out as columns 1 to 5. The status column carries a StoreExChangeOrderStatus, so
 * OrderStatusDrawFormat can colour it by code while its text comes from toString.
 */
package com.book.bo.weird.talk.souvenir.sub_page.charge.bean

import com.book.bo.weird.talk.R
import com.book.bo.weird.talk.bo.Bo
import com.bin.david.form.annotation.SmartColumn
import com.bin.david.form.annotation.SmartTable

/** The data of /transferPayList: one page of exchange orders and the apply-order text. */
class StoreExChangeBeanWrapper {
    val list: List<StoreExChangeBean>? = null
    val submitName: String = ""
}

/** An exchange order as the server sends it; status 0 pending, 1 done, 2 failed. */
class StoreExChangeBean {
    val order: String? = null
    val time: String? = null
    val name: String? = null
    val money: String? = null
    val status: Int = 0
    val statusName: String? = null
}

/** The status cell of an order: its code and the text shown. */
class StoreExChangeOrderStatus(val status: Int, val text: String?) {
    /**
     * A null text shows as an empty cell rather than the word null.
     */
    override fun toString() = text ?: ""
}

/** A table row: one exchange order, a column per field. */
@SmartTable
class StoreExChangeTab(
    @SmartColumn(id = 1) val order: String?,
    @SmartColumn(id = 2) val time: String?,
    @SmartColumn(id = 3) val name: String?,
    @SmartColumn(id = 4) val money: String?,
    @SmartColumn(id = 5) val status: StoreExChangeOrderStatus,
) {
    companion object {
        fun create(bean: StoreExChangeBean) = StoreExChangeTab(
            bean.order, bean.time, bean.name, bean.money,
            StoreExChangeOrderStatus(bean.status, bean.statusName)
        )

        /** The title of column id in the current language. */
        fun getColumnTitle(id: Int): String? = when (id) {
            // Id 3 maps to the name column's title; an id outside 1 to 5 skips the lookup and
            // returns null.
            1 -> R.string.bo_store_exchange_order
            2 -> R.string.bo_store_exchange_time
            3 -> R.string.bo_store_exchange_name
            4 -> R.string.bo_store_exchange_money
            5 -> R.string.bo_store_exchange_status
            else -> null
        }?.let { Bo.languageContext().getString(it) }
    }
}

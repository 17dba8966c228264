/*
 * A base model whose itemType selects the rebuilt class; modelList holds the single plain model,
 * with itemType 0.
 */
package com.book.bo.weird.talk.souvenir.sub_page.service.sub_page.on_line.msg_list.bean

/**
 * A message of the on-line service. A stored item is rebuilt as the class of the model in
 * modelList() with its itemType.
 */
open class OnLineMsgBean {
    var itemType: Int = 0
    var content: String? = null

    companion object {
        @JvmStatic
        fun modelList(): List<OnLineMsgBean> = listOf(OnLineMsgBean())
    }
}

/*
 * Holds the /menuRed answer and turns it into a lookup by page id.
 */
package com.book.bo.weird.talk.ground.bo_shape

/**
 * /menuRed: the unread mark of each user-centre page.
 */
class MenuButtonReadSatuWrapper {
    /**
     * Null when absent, and toMap then returns null. For example, [{id 3, num null}, {id 5, num
     * "2"}] maps to {"3": "0", "5": "2"}, and a repeated id keeps its last entry.
     */
    var list: List<MenuButtonReadSatu>? = null

    /** Page id to its unread count ("0" hides the badge). */
    fun toMap(): Map<String, String>? = list?.associate { it.id.toString() to (it.num ?: "0") }

    class MenuButtonReadSatu {
        var id: Int = 0
        var num: String? = null
    }
}

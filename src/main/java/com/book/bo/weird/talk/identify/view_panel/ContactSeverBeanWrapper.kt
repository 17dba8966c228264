/*
 * Plain holders for the contact data. Every field is nullable and stays null until filled, so
 * readers must check each one.
 */
package com.book.bo.weird.talk.identify.view_panel

/** /apiNew: the contact entries and a note shown under them. */
class ContactSeverBeanWrapper {
    var list: List<ContactSeverBean>? = null
    var content: String? = null
}

/** A contact entry: an icon and the text to copy (an address, an id...). */
class ContactSeverBean {
    var images: String? = null
    var description: String? = null
}

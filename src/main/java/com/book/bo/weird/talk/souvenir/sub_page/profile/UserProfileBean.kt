/*
 * Gson models for the user-centre data; UserProfileFun's description is the only mutable field, so
 * it can be changed after parsing.
 */
package com.book.bo.weird.talk.souvenir.sub_page.profile

import android.content.Context
import com.book.bo.weird.talk.aid.H5Helper

/** The data of /userMainCenter: the header's user data and the profile's items. */
class UserProfileBean {
    val list: List<UserProfileFun>? = null
    val userAvatarImages: String? = null
    val backgroundImages: String? = null
    val systemMessageImages: String? = null
    val messageNum: Int? = null
    val money: String? = null
    val currency: String? = null
    val nick: String? = null
    val uid: String? = null
}

/** A profile item. Ids "1" to "5" open the built-in pages; any other opens url. */
class UserProfileFun {
    val id: String? = null
    val name: String? = null
    var description: String? = null
    val url: String? = null

    fun toWeb(context: Context) {
        // An item with no url opens nothing here.
        if (!url.isNullOrEmpty()) H5Helper.toWeb(context, url)
    }
}

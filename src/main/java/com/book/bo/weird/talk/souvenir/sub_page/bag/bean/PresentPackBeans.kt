/*
 * Plain models that Gson fills from the gift bag requests; every field starts as null or empty, so
 * a key missing from the answer keeps that default.
 */
package com.book.bo.weird.talk.souvenir.sub_page.bag.bean

import android.content.Context
import com.book.bo.weird.talk.aid.H5Helper

/** The data of /package: the gift list and the user's numbers. */
class PresentPackEntity {
    val gift: List<GiftBagPackage>? = null
    val user: User? = null

    class GiftBagPackage {
        val id: String? = null
        val name: String? = null
        val info: String? = null
    }

    class User {
        val yz: Int? = null
        val vip: Int? = null
    }
}

/** The data of /packageGameBanner. */
class PresentPackBannerBeanLs {
    val list: List<PresentPackBannerBean> = emptyList()
}

/** A banner page: its image and the page a tap opens. */
class PresentPackBannerBean {
    val images: String = ""
    val url: String? = null

    fun toWeb(context: Context) {
        // Does nothing when the banner has no url, so a tap on such a page opens nothing.
        if (!url.isNullOrEmpty()) H5Helper.toWeb(context, url)
    }
}

/** The data of /gift: the claimed gift's code. */
class PresentPackGiftCode {
    val code: String? = null
}

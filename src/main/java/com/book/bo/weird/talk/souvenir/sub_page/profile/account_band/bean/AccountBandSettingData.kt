/*
 * Gson models whose fields stay null when the answer lacks them, except name, which defaults to an
 * empty string.
 */
package com.book.bo.weird.talk.souvenir.sub_page.profile.account_band.bean

/** The data of /accountList: the bindable accounts and the questions shown under them. */
class AccountBandSettingData {
    val list: List<AccountBandSettingList>? = null
    val questionList: List<AccountBandSettingQuestion>? = null
}

/**
 * A bindable account: id 1 Facebook, 2 LINE, 3 Google, 4 mobile, 5 Twitter; isLogin "1" when
 * bound (a tap unbinds), else not bound yet (a tap binds); logIn and noLogin are its icons for the two.
 */
class AccountBandSettingList {
    /**
     * Kept as a string, so any check against the ids 1 to 5 must compare them as text.
     */
    val id: String? = null
    val name: String = ""
    val isLogin: String? = null
    val logIn: String? = null
    val noLogin: String? = null
}

/** A question and its answer. */
class AccountBandSettingQuestion {
    val title: String? = null
    val description: String? = null
}

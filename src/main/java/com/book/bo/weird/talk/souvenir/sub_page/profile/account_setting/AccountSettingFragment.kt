/*
 * A title page whose title is whatever name the caller passes; with a null name, the title bar
 * shows nothing.
 */
package com.book.bo.weird.talk.souvenir.sub_page.profile.account_setting

import com.book.bo.weird.talk.souvenir.sub_page.TitlePageFragment

/** The account setting page, titled with the profile item's name. */
class AccountSettingFragment : TitlePageFragment() {
    companion object {
        fun newInstance(name: String?) = AccountSettingFragment().apply { arguments = titleArgs(name) }
    }
}

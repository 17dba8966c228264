/*
 * A title page with a fixed title, read through Bo.languageContext() when newInstance runs and
 * then stored in the arguments.
 */
package com.book.bo.weird.talk.souvenir.sub_page.profile.password_setting

import com.book.bo.weird.talk.R
import com.book.bo.weird.talk.bo.Bo
import com.book.bo.weird.talk.souvenir.sub_page.TitlePageFragment

/** The password setting page. */
class PasswordSettingFragment : TitlePageFragment() {
    companion object {
        fun newInstance() = PasswordSettingFragment().apply {
            arguments = titleArgs(Bo.languageContext().getString(R.string.bo_m_password_setting))
        }
    }
}

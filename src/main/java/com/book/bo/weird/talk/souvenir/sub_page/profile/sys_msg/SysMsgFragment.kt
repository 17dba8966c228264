/*
 * A title page titled with the system messages string, resolved through Bo.languageContext() at
 * creation; a later language change does not update an existing instance.
 */
package com.book.bo.weird.talk.souvenir.sub_page.profile.sys_msg

import com.book.bo.weird.talk.R
import com.book.bo.weird.talk.bo.Bo
import com.book.bo.weird.talk.souvenir.sub_page.TitlePageFragment

/** The system messages page. */
class SysMsgFragment : TitlePageFragment() {
    companion object {
        fun newInstance() = SysMsgFragment().apply {
            arguments = titleArgs(Bo.languageContext().getString(R.string.bo_m_sys_msg))
        }
    }
}

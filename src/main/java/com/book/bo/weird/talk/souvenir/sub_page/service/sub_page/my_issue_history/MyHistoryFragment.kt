/*
 * A title page for the issue history; unlike the other title pages, its title must be non-null.
 */
package com.book.bo.weird.talk.souvenir.sub_page.service.sub_page.my_issue_history

import com.book.bo.weird.talk.souvenir.sub_page.TitlePageFragment

/** The page of the player's past issues. */
class MyHistoryFragment : TitlePageFragment() {
    companion object {
        fun newInstance(title: String) = MyHistoryFragment().apply { arguments = titleArgs(title) }
    }
}

/*
 * A list adapter for the questions on the account binding page, writing each question's title and
 * description into the row's two text views.
 */
package com.book.bo.weird.talk.souvenir.sub_page.profile.account_band

import android.content.Context
import com.book.bo.weird.talk.R
import com.book.bo.weird.talk.ground.views.xview.adapter.CommAdapter
import com.book.bo.weird.talk.ground.views.xview.adapter.XQuickViewHolder
import com.book.bo.weird.talk.souvenir.sub_page.profile.account_band.bean.AccountBandSettingQuestion

/** The questions under the bindable accounts: question over answer. */
class QuestionListAdapter(context: Context, layoutId: Int) : CommAdapter<AccountBandSettingQuestion>(context, layoutId) {
    override fun convert(holder: XQuickViewHolder?, item: AccountBandSettingQuestion?, position: Int) {
        // The setText calls are chained, so a null holder skips both; a null item passes null for
        // both texts.
        holder?.setText(R.id.mTitle, item?.title)?.setText(R.id.mInfo, item?.description)
    }
}

/*
 * Fills each profile row's name and description views from its UserProfileFun, using the common
 * ListView adapter.
 */
package com.book.bo.weird.talk.souvenir.sub_page.profile

import android.content.Context
import androidx.fragment.app.Fragment
import com.book.bo.weird.talk.R
import com.book.bo.weird.talk.ground.utils.listview_adapter.CommonListviewAdapter
import com.book.bo.weird.talk.ground.utils.listview_adapter.ListviewViewHolder

/** The profile's items: name and description per row. */
class ProfileFunAdapter(
    fragment: Fragment,
    context: Context,
    layoutId: Int,
    data: MutableList<UserProfileFun>
) : CommonListviewAdapter<UserProfileFun>(context, layoutId, data) {
    override fun convert(viewHolder: ListviewViewHolder?, item: UserProfileFun?, position: Int) {
        // A null holder skips the row; a null item passes null for both texts.
        viewHolder?.setText(R.id.mName, item?.name)?.setText(R.id.mDescription, item?.description)
    }
}

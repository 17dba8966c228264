package com.book.bo.weird.talk.ground.list_views.ls

import android.view.View
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/** The row holder of the project's BaseQuickAdapter lists. */
class BoTofteViewHolder(view: View) : BaseViewHolder(view)

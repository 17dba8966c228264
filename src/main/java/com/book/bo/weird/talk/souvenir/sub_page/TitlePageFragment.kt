/*
 * Shows the title passed in the arguments and pops the page when the back arrow is tapped;
 * subclasses only set those arguments through titleArgs.
 */
package com.book.bo.weird.talk.souvenir.sub_page

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import com.book.bo.weird.talk.R
import com.book.bo.weird.talk.ground.ui_ground.fragment.BoFragment

/** A user-centre page opened over the frame: a title bar whose back arrow returns. */
open class TitlePageFragment : BoFragment() {
    companion object {
        /**
         * The "mTitle" key must match the one onInitView reads; a null title leaves the bar empty.
         */
        fun titleArgs(title: String?) = bundleOf("mTitle" to title)
    }

    override fun getLayoutId(): Int = R.layout.bo_title_page_fragment

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        view.findViewById<TextView>(R.id.mTitle).text = arguments?.getString("mTitle")
        view.findViewById<View>(R.id.mNavBack).setOnClickListener { pop() }
    }
}

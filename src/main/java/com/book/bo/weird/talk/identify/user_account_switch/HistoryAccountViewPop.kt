/*
 * Attaches a popup with a fixed height of 150 dp that lists saved accounts from mLs, under a
 * header that shows username. Callers must fill mLs and username before the popup is created,
 * because onCreate reads them when it builds the views. A tap on a row stores that index in
 * choosePos, and a tap on the row's delete icon stores it in deletePos. Either tap then dismisses
 * the popup.
 */
package com.book.bo.weird.talk.identify.user_account_switch

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import com.blankj.utilcode.util.SizeUtils
import com.book.bo.weird.talk.R
import com.book.bo.weird.talk.ground.bo_shape.AuthUser
import com.lxj.xpopup.core.AttachPopupView

/**
 * Callers read deletePos and choosePos after dismissal. A value of -1 means that action did not
 * happen.
 */
class HistoryAccountViewPop(context: Context) : AttachPopupView(context),
    AdapterView.OnItemClickListener {
    override fun getImplLayoutId(): Int {
        return R.layout.bo_july_history_account_view_holder
    }

    override fun getPopupHeight(): Int {
        return SizeUtils.dp2px(150f)
    }

    private var mListView: ListView? = null
    private var mArrayAdapter: ArrayAdapter<AuthUser>? = null


    /**
     * The adapter wraps this same list, so row positions map directly to indexes in mLs.
     */
    val mLs = mutableListOf<AuthUser>()
    var deletePos = -1
    var choosePos = -1
    var username = ""
    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.tv_username)?.text = username
        mListView = findViewById(R.id.mListView)
        mArrayAdapter = object : ArrayAdapter<AuthUser>(
            context, R.layout.bo_july_login_option_item, R.id.login_oi_tv, mLs
        ) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                return super.getView(position, convertView, parent).apply {
                    // The text is set here from user rather than from the adapter's default
                    // toString, and a null user shows as blank.
                    findViewById<TextView>(R.id.login_oi_tv).text = mLs[position].user ?: ""

                    // The listener is reattached on every bind because rows are recycled, so each
                    // click reports the position the row currently shows.
                    findViewById<View>(R.id.img_login_delete).setOnClickListener {
                        deletePos = position
                        dismiss()
                    }
                }
            }
        }
        mListView?.adapter = mArrayAdapter
        mListView?.onItemClickListener = this
    }


    var mWidth = SizeUtils.dp2px(200f)
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The popup closes right after the choice, so callers read choosePos once dismissal
        // completes.
        choosePos = position
        dismiss()
    }


}

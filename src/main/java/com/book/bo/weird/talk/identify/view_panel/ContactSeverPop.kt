/*
 * Shows a centered popup listing contact-service entries that it loads from "/apiNew". onCreate
 * binds the views, builds the grid adapter, wires retry and close, and starts getInfo at once.
 * getInfo moves the LoadingLayout through loading, then content or error. On success, fillData
 * puts the entries into the grid and colors the description's label prefix. Dismissing the popup
 * hides the system UI again.
 */
package com.book.bo.weird.talk.identify.view_panel

import android.content.Context
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.ClipboardUtils
import com.book.bo.weird.talk.R
import com.book.bo.weird.talk.bo.Bo
import com.book.bo.weird.talk.ground.utils.JssSpannableString
import com.book.bo.weird.talk.ground.utils.ToastView
import com.book.bo.weird.talk.ground.utils.hideSysUI
import com.book.bo.weird.talk.ground.views.loading_layout.LoadingLayout
import com.book.bo.weird.talk.ground.views.xview.XGridLayout
import com.book.bo.weird.talk.ground.views.xview.adapter.CommAdapter
import com.book.bo.weird.talk.ground.views.xview.adapter.XQuickViewHolder
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import com.lxj.xpopup.core.CenterPopupView

class ContactSeverPop(context: Context) : CenterPopupView(context), View.OnClickListener {

    private var mXGridLayout: XGridLayout? = null
    private var mLoadingLayout: LoadingLayout? = null
    private var mInfo: TextView? = null

    override fun getImplLayoutId(): Int = R.layout.bo_login_contact_sever_pop

    /**
     * Width is capped at 60% of the screen width reported by Bo; for example, a 1920 px screen
     * gives 1152.
     */
    override fun getMaxWidth(): Int = (mScreenWidth * 0.6f).toInt()
    private val mScreenWidth: Int = Bo.onScreenWidth()
    private val mScreenHeight: Int = Bo.onScreenHeight()
    /**
     * Height and width are both 60% of the screen, so the popup scales with the display.
     */
    override fun getPopupHeight(): Int = (mScreenHeight * 0.6F).toInt()
    override fun getPopupWidth(): Int = (mScreenWidth * 0.6F).toInt()

    override fun onClick(v: View?) {
        when (v?.id ?: 0) {
            // The close control and the back control both just dismiss the popup.
            R.id.onDismiss, R.id.play_page_back -> {
                dismiss()
            }
        }
    }


    private fun fillData(mWrapper: ContactSeverBeanWrapper?) {
        // A null wrapper or null list replaces the entries with an empty list, which clears the
        // grid.
        mAdapter?.replaceAll(mWrapper?.list ?: listOf())
        // A null list falls back to 1 for the grid's max item count, while an empty list gives 0.
        val itemCount = mWrapper?.list?.size ?: 1
        mXGridLayout?.setMaxItem(itemCount)
        val mDescription = mWrapper?.content ?: ""
        // The ASCII colon is tried before the full-width one; for "Email: x", "Email:" is colored
        // and the rest stays plain.
        if (mDescription.indexOf(":") != -1) {
            val mFirst = mDescription.substring(0, mDescription.indexOf(":") + 1)
            mInfo?.text = JssSpannableString(Bo.context, mDescription)
                .first(mFirst)
                .textColor(R.color.bo_cs_line)
        } else if (mDescription.indexOf("：") != -1) {
            val mFirst = mDescription.substring(0, mDescription.indexOf("：") + 1)
            mInfo?.text = JssSpannableString(Bo.context, mDescription)
                .first(mFirst)
                .textColor(R.color.bo_cs_line)
        } else {
            // With no colon of either kind, the text is shown with no coloring.
            mInfo?.text = mDescription
        }
    }

    private fun getInfo() {
        // The loading state is shown on each call, so retries also show it.
        mLoadingLayout?.showLoading()
        post("/apiNew")
            .asyncObj(clazz = ModulesClazz(ContactSeverBeanWrapper::class.java)) { res ->
                res.success {
                    fillData(it)
                    mLoadingLayout?.showContent()
                }
                res.failure {
                    // The failure message becomes the error text; a cancel shows the error view
                    // with whatever text the layout already holds.
                    mLoadingLayout?.setErrorText(it.msg)
                    mLoadingLayout?.showError()
                }
                res.cancel {
                    mLoadingLayout?.showError()
                }
            }
    }

    /**
     * Returns the text unchanged, so titles show the description exactly as received.
     */
    private fun onDescription(s: String): String {
        return s
    }

    /**
     * Assigned in onCreate; fillData only runs from getInfo's callback, which starts after this is
     * set.
     */
    private var mAdapter: CommAdapter<ContactSeverBean>? = null
    override fun onCreate() {
        super.onCreate()
        mXGridLayout = findViewById(R.id.mXGridLayout)
        mLoadingLayout = findViewById(R.id.mLoadingLayout)
        mInfo = findViewById(R.id.mInfo)
        mAdapter = object : CommAdapter<ContactSeverBean>(
            context,
            R.layout.bo_login_contact_sever_item_pop
        ) {
            override fun convert(holder: XQuickViewHolder?, item: ContactSeverBean?, position: Int) {
                // The icon loads from the item's images URL; the title and the copy button both
                // use description, and a null description becomes "".
                holder?.setImgNet(R.id.mIcon, item?.images ?: "")
                        ?.setText(R.id.mTitle, onDescription(item?.description ?: ""))
                        ?.setOnClickListener(R.id.mCopy) {
                            ClipboardUtils.copyText(item?.description ?: "")
                            ToastView.toastInfo(
                                this@ContactSeverPop.context,
                                Bo.languageContext().getString(R.string.bo_july_copy)
                            )
                        }
            }
        }
        // The assertion cannot fail because mAdapter was assigned just above.
        mXGridLayout?.setAdapter(mAdapter!!)

        // Retry re-runs the whole request, including the loading state.
        mLoadingLayout?.setRetryListener {
            getInfo()
        }
        // A fresh request is made each time the popup is created.
        getInfo()

        val ids = intArrayOf(R.id.onDismiss, R.id.play_page_back)
        for (vId in ids) findViewById<View>(vId)?.setOnClickListener(this)

    }

    override fun onDismiss() {
        super.onDismiss()
        // Hides the system UI again after the popup closes.
        hideSysUI(context)
    }

}

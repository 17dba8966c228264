/*
 * Shows a centred popup that, once created, posts the gift id to /gift and switches a state layout
 * from loading to either the returned code or an error text. setGiftId must be called before the
 * popup is shown, because onCreate reads mGiftId then. The copy button copies whatever the code
 * view currently shows and then shows a toast.
 */
package com.book.bo.weird.talk.souvenir.sub_page.bag

import android.content.Context
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.ClipboardUtils
import com.book.bo.weird.talk.R
import com.book.bo.weird.talk.bo.Bo
import com.book.bo.weird.talk.ground.utils.ToastView
import com.book.bo.weird.talk.ground.views.statelayout.StateLayout
import com.book.bo.weird.talk.souvenir.sub_page.bag.bean.PresentPackGiftCode
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import com.lxj.xpopup.core.CenterPopupView

/** The claim popup: claims the gift through /gift and shows its code, which a tap copies. */
class PresentPackPop(context: Context) : CenterPopupView(context) {
    /**
     * Stays empty if setGiftId is never called, and that empty id is still sent.
     */
    private var mGiftId = ""

    fun setGiftId(id: String): PresentPackPop = apply { mGiftId = id }

    override fun getImplLayoutId(): Int = R.layout.bo_gift_bag_pop

    override fun onCreate() {
        super.onCreate()
        val loading = findViewById<StateLayout>(R.id.mLoading)
        val code = findViewById<TextView>(R.id.mGiftCode)
        findViewById<View>(R.id.onDismiss).setOnClickListener { dismiss() }
        findViewById<View>(R.id.mCopy).setOnClickListener {
            ClipboardUtils.copyText(code.text)
            ToastView.toastInfo(context, Bo.languageContext().getString(R.string.bo_july_copy))
        }
        loading.showLoading()
        // The null context means no full-screen loading layer; the popup's own StateLayout shows
        // progress instead.
        post("/gift").addParam("id", mGiftId)
            .asyncObj(null, ModulesClazz(PresentPackGiftCode::class.java)) { res ->
                res.success {
                    code.text = it.code
                    loading.showContent()
                }
                res.failure {
                    loading.setErrorTextEx(it.msg)
                    loading.showError()
                }
                // cancel runs when the request itself cannot complete, such as with no network, so
                // the text shown is the no-network message.
                res.cancel {
                    loading.setErrorTextEx(Bo.languageContext().getString(R.string.bo_str_not_network))
                    loading.showError()
                }
            }
    }
}

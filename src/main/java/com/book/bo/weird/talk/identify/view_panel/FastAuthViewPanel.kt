/*
 * Shows a full-screen login panel that offers guest login and account login, with guest login
 * gated on an agreement checkbox. initView finds the checkbox, syncs it from the host through
 * AuthEventProxy and wires the buttons to onClick. The guest button goes through onBeforeLogin,
 * then touristLogin posts the request, and onLogInUser records analytics, saves the user, notifies
 * Bo's user event and finishes the host. The host context must be an Activity that implements
 * AuthEventProxy, because the code casts mContext to both.
 */
package com.book.bo.weird.talk.identify.view_panel

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.GsonUtils
import com.book.bo.weird.talk.R
import com.book.bo.weird.talk.additional.aid.JChannelUtil
import com.book.bo.weird.talk.additional.analytics.AnalyticsEventUtil
import com.book.bo.weird.talk.bo.Bo
import com.book.bo.weird.talk.ground.bo_keel.BoPath
import com.book.bo.weird.talk.ground.bo_shape.AuthInfo
import com.book.bo.weird.talk.ground.bo_shape.AuthUser
import com.book.bo.weird.talk.ground.utils.ToastView
import com.book.bo.weird.talk.ground.views.abs_view_panel.AbsViewPanel
import com.book.bo.weird.talk.ground.views.abs_view_panel.ViewPanelView
import com.book.bo.weird.talk.identify.AuthAlertDialog
import com.book.bo.weird.talk.identify.AuthEventProxy
import com.book.bo.weird.talk.identify.SigneInAnim
import com.book.bo.weird.talk.web.view_holder.UserDealPanel
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.SimpleCallback

class FastAuthViewPanel(context: Context, mParentView: ViewGroup): AbsViewPanel(context, mParentView), View.OnClickListener {

    /**
     * Mirrors the host's agreement flag; stays null until initView runs.
     */
    private var mCheckBox: CheckBox? = null
    /**
     * Non-null only while the agreement dialog is open, which stops a second dialog from opening.
     */
    private var identifyTipsDialog: AuthAlertDialog? = null

    /**
     * Called by the account-login button just before this panel removes itself.
     */
    var onAccountLogin: (() -> Unit)? = null


    /**
     * If the box is checked, the callback runs at once. Otherwise the agreement dialog opens, and
     * the callback runs on dismiss only if the user agreed. Taps while the dialog is open are
     * ignored.
     */
    private fun onBeforeLogin(callback: (() -> Unit)? = null) {
        if(mCheckBox?.isChecked == true) {
            callback?.invoke()
            return
        }

        if(identifyTipsDialog != null) return
        identifyTipsDialog = AuthAlertDialog(mContext)
        XPopup.Builder(mContext).setPopupCallback(object : SimpleCallback() {
            override fun onDismiss(popupView: BasePopupView?) {
                super.onDismiss(popupView)
                identifyTipsDialog?.let {
                    if(it.isAgree) {
                        // Checking the box also fires the listener set in updateCheckBox, so the
                        // host's agreement flag is updated as well.
                        mCheckBox?.isChecked = true
                        callback?.invoke()
                    }
                }
                // Cleared on every dismiss, agreed or not, so the next tap can open the dialog
                // again.
                identifyTipsDialog = null
            }
        }).asCustom(identifyTipsDialog).show()
    }

    /**
     * When isRegister is true it reports the user id and a sign-in event; when it is false or null
     * it reports inLogin. It then saves the user, passes the response to the user event as JSON
     * and finishes the host Activity.
     */
    private fun onLogInUser(response: AuthUser?) {
        if(response?.isRegister == true) {
            AnalyticsEventUtil.instance.userId(response.userid ?: "")
            AnalyticsEventUtil.instance.gameSigIn()
        } else {
            AnalyticsEventUtil.instance.inLogin()
        }
        AuthInfo.saveLogInUser(response)
        ToastView.toastInfo(mContext, mContext.getString(R.string.bo_str_login_success_hint))
        Bo.userEvent().onLogInCallBack(GsonUtils.toJson(response))
        (mContext as Activity).finish()
    }

    private fun onPolicy() {
        val webPanel = UserDealPanel(mContext, mParentView)
        // The policy page URL carries the current locale as its language parameter.
        val mapParam = mapOf("language" to Bo.locale().toString())
        webPanel.setWebUrl(BoPath.policyIdeal(mapParam)).addToParent(mContentView)
    }

    //游客登录
    private fun touristLogin() {
        // A null channel is sent as an empty inv value. Failure shows the server message, and
        // cancel shows the network error text.
        post("/tourist")
            .addParam("inv", JChannelUtil.getChannel(mContext) ?: "")
            .asyncObj(mContext, ModulesClazz(AuthUser::class.java)) { res ->
                res.success {
                    onLogInUser(it)
                }
                res.failure {
                    ToastView.toastInfo(Bo.getContext(), it.msg)
                }
                res.cancel {
                    ToastView.toastInfo(Bo.getContext(), Bo.languageContext().getString(R.string.bo_str_network_connection_exception))
                }
            }
    }

    /**
     * Runs from initView and onReViews, so the box matches the host's flag whenever the panel is
     * shown again.
     */
    private fun updateCheckBox() {
        mCheckBox?.isChecked = (mContext as AuthEventProxy).isUserIdealAgree()
        //checkBox 点击事件
        mCheckBox?.setOnCheckedChangeListener { _, isChecked ->
            (mContext as AuthEventProxy).onUserIdealAgree(isChecked);
        }
    }

    override fun enterInAnim(mPreView: ViewPanelView?) {
        SigneInAnim.enterInAnim(mContentView)
    }

    /**
     * Left empty; the exit animation is played in onRemove instead.
     */
    override fun exitAnim() {

    }

    override fun getLayoutId(): Int = R.layout.bo_fast_login_dialog

    override fun initView() {
        mCheckBox = mContentView?.findViewById(R.id.main_july_mobile_reg_rb)
        updateCheckBox()
        intArrayOf(R.id.btn_dialog_s, R.id.btn_mobile_reg_clause,
            R.id.btn_mobile_reg_policy, R.id.btn_dialog, R.id.btn_tip, R.id.play_page_back).forEach {
            mContentView?.findViewById<View>(it)?.setOnClickListener(this)
        }
    }

    /**
     * Makes the panel fill its parent, centered.
     */
    override fun layoutParams(): FrameLayout.LayoutParams {
        val params: FrameLayout.LayoutParams = super.layoutParams()
        params.gravity = Gravity.CENTER
        params.height = ViewGroup.LayoutParams.MATCH_PARENT
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        return params
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.play_page_back -> removeFromParent()
            // Three buttons open the same policy page, and DebouncingUtils drops rapid repeat
            // taps.
            R.id.btn_tip, R.id.btn_mobile_reg_clause, R.id.btn_mobile_reg_policy -> if (DebouncingUtils.isValid(v)) {
                onPolicy()
            }
            R.id.btn_dialog_s -> onBeforeLogin() {
                touristLogin()
            }
            // Hands off to account login, then closes this panel.
            R.id.btn_dialog -> {
                onAccountLogin?.invoke()
                removeFromParent()
            }
            else -> return
        }
    }

    override fun onReViews() {
        super.onReViews()
        updateCheckBox()
    }

    /**
     * Detaching is deferred: super.onRemove runs only when SigneInAnim invokes the lambda after
     * the exit animation.
     */
    override fun onRemove() {
        SigneInAnim.exitAnim(mContentView) {
            super.onRemove()
        }
    }

}

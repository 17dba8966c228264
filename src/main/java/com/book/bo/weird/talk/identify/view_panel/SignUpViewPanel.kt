/*
 * Shows the sign-up form and posts its three text fields to the register endpoint. Every submit
 * passes through an agreement gate first. An unchecked box opens a single agreement popup, and
 * registration continues only if that popup closes with agreement. The agreement flag lives in the
 * host context, cast to AuthEventProxy, and is re-read when the panel is shown again. A successful
 * response is stored, reported to analytics and the user event callback, and then
 * removeAllFromParent is called.
 */
package com.book.bo.weird.talk.identify.view_panel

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
import com.book.bo.weird.talk.ground.views.EditTextWithDelete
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

class SignUpViewPanel(
    context: Context,
    mParentView: ViewGroup
) : AbsViewPanel(context, mParentView), View.OnClickListener {
    private var mAccountTv: EditTextWithDelete? = null
    private var mPassTv: EditTextWithDelete? = null
    private var mConfirmPassTv: EditTextWithDelete? = null
    private var mCheckbox: CheckBox? = null
    /**
     * Non-null only while the agreement popup is open; onBeforeRegister uses it to refuse a second
     * popup, and onDismiss clears it.
     */
    private var identifyTipsDialog: AuthAlertDialog? = null


    override fun enterInAnim(mPreView: ViewPanelView?) {
        mContentView?.mPreView = mPreView
        SigneInAnim.enterInAnim(mContentView)
    }

    override fun exitAnim() {

    }

    /**
     * Takes the base params and makes the panel fill its parent, centred.
     */
    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            gravity = Gravity.CENTER
            height = FrameLayout.LayoutParams.MATCH_PARENT
            width = FrameLayout.LayoutParams.MATCH_PARENT
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.bo_register_account_v2_view_holder
    }

    override fun initView() {
        mAccountTv = mContentView?.findViewById(R.id.mAccountTv)
        mPassTv = mContentView?.findViewById(R.id.ext_pass)
        mConfirmPassTv = mContentView?.findViewById(R.id.cs_confirm_pass)
        mCheckbox = mContentView?.findViewById(R.id.checkbox)
        // The checked state is set before the listener is attached, so on the first call the
        // initial sync is not written back to the proxy.
        updateCheckBox()
        val ids = intArrayOf(R.id.cs_page_back, R.id.cs_login, R.id.btn_tip, R.id.tv_server, R.id.tv_policy)
        ids.forEach {
            mContentView?.findViewById<View>(it)?.setOnClickListener(this)
        }
    }

    /**
     * Both tv_policy and btn_tip open the policy page; the debounce check drops quick repeat taps
     * on the same view, so repeat taps do not stack extra web panels.
     */
    override fun onClick(v: View?) {
        when (v?.id) {

            R.id.cs_page_back -> removeFromParent()

            R.id.cs_login -> onBeforeRegister {
                onRegister()
            }

            R.id.tv_policy,
            R.id.btn_tip -> if (DebouncingUtils.isValid(v)) {
                onPolicy()
            }
            R.id.tv_server -> if (DebouncingUtils.isValid(v)) {
                onServer()
            }
        }
    }

    /**
     * Runs callback at once when the box is ticked; otherwise it defers callback until the popup
     * is dismissed with isAgree set.
     */
    private fun onBeforeRegister(callback: (() -> Unit)?) {
        if (mCheckbox?.isChecked == true) {
            callback?.invoke()
            return
        }
        // A tap while the popup is already showing does nothing.
        if (identifyTipsDialog != null) return
        identifyTipsDialog = AuthAlertDialog(mContext)
        XPopup.Builder(mContext).setPopupCallback(object : SimpleCallback() {
            override fun onDismiss(popupView: BasePopupView?) {
                super.onDismiss(popupView)
                // Ticking the box also fires the listener from updateCheckBox, storing the
                // agreement in the proxy; a dismissal without agreement only resets the dialog, so
                // the next tap can show it again.
                if (identifyTipsDialog?.isAgree == true) {
                    mCheckbox?.isChecked = true
                    callback?.invoke()
                }
                identifyTipsDialog = null
            }
        }).asCustom(identifyTipsDialog).show()
    }

    override fun onReViews() {
        super.onReViews()
        updateCheckBox()
    }

    private fun updateCheckBox() {
        // mContext must implement AuthEventProxy, or this cast throws ClassCastException.
        mCheckbox?.isChecked = (mContext as AuthEventProxy).isUserIdealAgree()
        mCheckbox?.setOnCheckedChangeListener { _, isChecked ->
            (mContext as AuthEventProxy).onUserIdealAgree(isChecked)
        }
    }


    /**
     * Checks run in order and stop at the first failure: account "a", pass "x", confirm "" shows
     * the confirm-password hint; confirm "y" shows the mismatch hint; only confirm "x" reaches the
     * request.
     */
    private fun onRegister() {
        val account = mAccountTv?.getTextString() ?: ""
        val pass = mPassTv?.getTextString() ?: ""
        val confirmPass = mConfirmPassTv?.getTextString() ?: ""
        if (account.isEmpty() || pass.isEmpty()) {
            ToastView.toastInfo(mContext, Bo.languageContext().getString(R.string.bo_str_name_or_password_not_null_hint))
            return
        }
        if (confirmPass.isEmpty()) {
            ToastView.toastInfo(mContext, Bo.languageContext().getString(R.string.bo_str_comfirm_password_title))
            return
        }
        if (confirmPass != pass) {
            ToastView.toastInfo(mContext, Bo.languageContext().getString(R.string.bo_str_password_unequal_hint))
            return
        }
        // A null channel is sent as an empty "inv" value.
        val channel = JChannelUtil.getChannel(mContext)
        post("/register")
            .addParam("user", account)
            .addParam("pass", pass)
            .addParam("verify", confirmPass)
            .addParam("inv", channel ?: "")
            .asyncObj(ModulesClazz(AuthUser::class.java)) {
                success {
                    onLogInUser(it)
                }

                failure {
                    ToastView.toastInfo(Bo.getContext(), it.msg)
                }
                // A cancelled request is reported as a network connection error.
                cancel {
                    ToastView.toastInfo(Bo.getContext(), Bo.languageContext().getString(R.string.bo_str_network_connection_exception))
                }

            }

    }


    private fun onLogInUser(response: AuthUser?) {
        // response?.isRegister() is a nullable Boolean, so both false and a null response fall to
        // the else branch and are logged as a login, not a sign-in.
        when (response?.isRegister()) {
            true -> {
                AnalyticsEventUtil.instance.userId(response?.userid ?: "")
                AnalyticsEventUtil.instance.gameSigIn()
            }
            else -> {
                AnalyticsEventUtil.instance.inLogin()
            }
        }
        // Runs after the analytics branch, whichever branch was taken, and before the JSON is
        // handed to the user event callback.
        AuthInfo.saveLogInUser(response)
        ToastView.toastInfo(mContext, Bo.languageContext().getString(R.string.bo_str_register_success))
        Bo.userEvent().onLogInCallBack(GsonUtils.toJson(response))
        removeAllFromParent()
    }

    /**
     * The locale string, for example "en_US", goes in as the "language" parameter; the web panel
     * is added over this panel's content view.
     */
    private fun onPolicy() {
        UserDealPanel(mContext, mParentView)
            .setWebUrl(
                BoPath.policyIdeal(
                    mapOf("language" to Bo.locale().toString())
                )
            )
            .addToParent(mContentView)

    }

    private fun onServer() {
        UserDealPanel(mContext, mParentView)
            .setWebUrl(
                BoPath.serviceIdeal(
                    mapOf("language" to Bo.locale().toString())
                )
            )
            .addToParent(mContentView)

    }

    /**
     * super.onRemove is passed to SigneInAnim.exitAnim as a lambda, so the panel is removed only
     * when that exit animation invokes it.
     */
    override fun onRemove() {
        SigneInAnim.exitAnim(mContentView) {
            super.onRemove()
        }
    }
}

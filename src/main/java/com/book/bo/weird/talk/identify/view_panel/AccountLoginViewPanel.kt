/*
 * Renders the account/password login panel and signs the user in through a "/login" post. initView
 * binds the fields, keeps the login button's selected state in step with check() and routes four
 * clicks to onClick. A login click reaches onLogin only when both fields are non-empty, and
 * onLogin stops there if onPolicyAgree returns false. A successful reply goes to onLogInUser,
 * which logs analytics, saves the user, passes its JSON to Bo.userEvent() and then finishes the
 * hosting Activity.
 */
package com.book.bo.weird.talk.identify.view_panel

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.GsonUtils
import com.book.bo.weird.talk.R
import com.book.bo.weird.talk.additional.analytics.AnalyticsEventUtil
import com.book.bo.weird.talk.bo.Bo
import com.book.bo.weird.talk.ground.bo_shape.AuthInfo
import com.book.bo.weird.talk.ground.bo_shape.AuthUser
import com.book.bo.weird.talk.ground.utils.ToastView
import com.book.bo.weird.talk.ground.views.EditTextWithDelete
import com.book.bo.weird.talk.ground.views.abs_view_panel.AbsViewPanel
import com.book.bo.weird.talk.ground.views.abs_view_panel.ViewPanelView
import com.book.bo.weird.talk.identify.AuthEventProxy
import com.book.bo.weird.talk.souvenir.PresentPackActivity
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post

class AccountLoginViewPanel(context: Context, mParentView: ViewGroup) : AbsViewPanel(context, mParentView),
    View.OnClickListener {
    private var btnLogin: View? = null
    private var loginPass: EditTextWithDelete? = null
    private var loginAccount: EditTextWithDelete? = null

    /**
     * Set by the owning screen; while null, the matching click does nothing.
     */
    var forgetAction: (() -> Unit)? = null
    var registerAction: (() -> Unit)? = null
    /**
     * Only an explicit false blocks login; a null callback lets onLogin go ahead.
     */
    var onPolicyAgree: (() -> Boolean)? = null

    /**
     * 效验数据
     */
    private fun check(): Boolean = (loginPass?.getTextString() ?: "").isNotEmpty()
            && (loginAccount?.getTextString() ?: "").isNotEmpty()

    /** 登录数据处理 */
    private fun onLogInUser(response: AuthUser?) {
        // A null response or one whose isRegister is false takes the inLogin branch; a registered
        // user with a null userid is reported as "".
        if (response != null && response.isRegister) {
            AnalyticsEventUtil.getInstance().userId(response.userid ?: "")
            AnalyticsEventUtil.getInstance().gameSigIn()
        } else {
            AnalyticsEventUtil.getInstance().inLogin()
        }
        // The user is saved before the JSON callback and before finish, so both run with it
        // already stored.
        AuthInfo.saveLogInUser(response)

        Bo.userEvent().onLogInCallBack(GsonUtils.toJson(response))

        (mContext as Activity).finish()

    }

    private fun showContactSever() = PresentPackActivity.entryService(mContext)

    fun clear() {
        loginPass?.setText("")
        loginAccount?.setText("")
    }

    override fun enterInAnim(mPreView: ViewPanelView?) {
        // Only shows the content; mPreView is ignored and no animation runs.
        mContentView?.visibility = View.VISIBLE
    }

    override fun getLayoutId(): Int = R.layout.bo_account_v2_login_view_holder

    override fun initView() {
        btnLogin = mContentView?.findViewById(R.id.btn_login)
        loginPass = mContentView?.findViewById(R.id.ext_pass)
        loginAccount = mContentView?.findViewById(R.id.ext_account)
        //如果是从授权过来的必须通过授权接口登录 直接把授权的用户填充好
        if (mContext is AuthEventProxy) {
            // In auth-login mode the account field is filled with the first saved account's user;
            // an empty list leaves it blank.
            if (mContext.isAuthLogin) {
                val list = AuthInfo.getAccountList()!!
                if (list.isNotEmpty()) loginAccount?.setText(list[0].user ?: "")
            }
        }

        // Both watchers re-run check(), so the button is selected only while both fields hold
        // text; for example, account "a" with an empty password gives false.
        loginAccount?.setOnAfterTextChanged {
            btnLogin?.isSelected = check()
        }
        loginPass?.setOnAfterTextChanged {
            btnLogin?.isSelected = check()
        }

        val ids = intArrayOf(R.id.contact_sever, R.id.ll_forget, R.id.ll_register, R.id.btn_login)
        // All four views share this listener, and onClick tells them apart by id.
        for (vId in ids) mContentView?.findViewById<View>(vId)?.setOnClickListener(this)
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        // Keeps the base params but centers the panel and stretches it to full width.
        val params = super.layoutParams()
        params.gravity = Gravity.CENTER
        params.width = FrameLayout.LayoutParams.MATCH_PARENT
        return params
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Only the contact entry is debounced; repeated taps within the debounce window are
            // dropped.
            R.id.contact_sever -> if (DebouncingUtils.isValid(v)) showContactSever()
            R.id.ll_forget -> forgetAction?.invoke()
            R.id.ll_register -> registerAction?.invoke()
            R.id.btn_login -> {
                // onLogin does not run check() itself, so a caller outside this handler sends
                // whatever the fields hold, including empty strings.
                if (check()) {
                    onLogin()
                }
            }
        }
    }

    fun onLogin() {
        if (onPolicyAgree?.invoke() == false) return
        // Results come back asynchronously; exactly one of the success, failure or cancel blocks
        // below handles them.
        post("/login")
            .addParam("user", loginAccount?.getTextString() ?: "")
            .addParam("pass", loginPass?.getTextString() ?: "")
            .asyncObj(mContext, ModulesClazz(AuthUser::class.java)) { res ->
                res.success {
                    onLogInUser(it)
                }
                res.failure {
                    // Shows the server's failure message as a toast.
                    ToastView.toastInfo(mContext, it.msg)
                }
                res.cancel {
                    // A cancelled request shows the localized network-interruption hint instead of
                    // a server message.
                    ToastView.toastInfo(mContext, Bo.languageContext().getString(R.string.bo_str_network_intgerruption_and_check__hint))
                }
            }
    }
}

/*
 * Lets the user sign in again with one of the saved accounts and its stored token, instead of
 * entering credentials. initView loads the accounts from AuthInfo, newest first, and shows the
 * first one. A drop-down popup lets the user pick or delete an account, and edits to the working
 * list are written back to AuthInfo when the panel is removed or a login succeeds. Login runs only
 * after the agreement checkbox is ticked, either directly or through a dialog, and then posts the
 * token to /token. The host context must be an Activity that also implements AuthEventProxy,
 * because the code casts it to both.
 */
package com.book.bo.weird.talk.identify.user_account_switch

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SizeUtils
import com.book.bo.weird.talk.R
import com.book.bo.weird.talk.additional.analytics.AnalyticsEventUtil
import com.book.bo.weird.talk.bo.Bo
import com.book.bo.weird.talk.ground.bo_keel.BoPath
import com.book.bo.weird.talk.ground.bo_shape.AuthInfo
import com.book.bo.weird.talk.ground.bo_shape.AuthUser
import com.book.bo.weird.talk.ground.utils.ToastView
import com.book.bo.weird.talk.ground.utils.goneAlphaAnimation
import com.book.bo.weird.talk.ground.views.abs_view_panel.AbsViewPanel
import com.book.bo.weird.talk.ground.views.abs_view_panel.ViewPanelView
import com.book.bo.weird.talk.identify.AuthAlertDialog
import com.book.bo.weird.talk.identify.AuthEventProxy
import com.book.bo.weird.talk.identify.view_panel.AuthViewPanel
import com.book.bo.weird.talk.web.view_holder.UserDealPanel
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.enums.PopupAnimation
import com.lxj.xpopup.enums.PopupPosition
import com.lxj.xpopup.interfaces.SimpleCallback

class TokenAuthViewPanel(context: Context, mParentView: ViewGroup) : AbsViewPanel(context, mParentView), View.OnClickListener {

    private var mDropIcon: View? = null
    private var username: TextView? = null
    private var mUserList: View? = null
    private var mCheckbox: CheckBox? = null
    private var mAdapter: ArrayAdapter<AuthUser>? = null
    /**
     * Index into mLs of the account whose name is shown; the popup's dismiss handler keeps it
     * aligned when entries are deleted.
     */
    private var selectedItemPosition = 0
    /**
     * Working copy of the saved accounts, newest first, which the popup edits and which is written
     * back through AuthInfo.setAccounts.
     */
    private val mLs: MutableList<AuthUser> = mutableListOf()

    override fun getLayoutId(): Int {
        return R.layout.bo_july_token_view_holder
    }

    /**
     * Opens the full login panel on top of this one; used for "other login", when the account list
     * becomes empty, and when the server answers with code 400.
     */
    private fun intoLogin() {
        AuthViewPanel(mContext, mParentView).addToParent(mContentView)
    }

    override fun initView() {
        mDropIcon = mContentView?.findViewById(R.id.mDropIcon)
        username = mContentView?.findViewById(R.id.tv_username)
        mUserList = mContentView?.findViewById(R.id.mUserList)

        mCheckbox = mContentView?.findViewById(R.id.checkbox)
        // The cast throws ClassCastException if the context does not implement AuthEventProxy.
        mCheckbox?.isChecked = (mContext as AuthEventProxy).isUserIdealAgree()
        mCheckbox?.setOnCheckedChangeListener { buttonView, isChecked ->
            (mContext as AuthEventProxy).onUserIdealAgree(isChecked)
        }

        intArrayOf(
            R.id.btn_login,
            R.id.rl_other_login,
            R.id.mUserList,
            R.id.btn_tip,
            R.id.cs_page_back
        ).forEach {
            mContentView?.findViewById<View>(it)?.setOnClickListener(this)
        }

        // Only the first, most recent account is preselected; with no saved accounts the name
        // field keeps its layout default.
        mLs.addAll(onAccountList())
        if (mLs.isNotEmpty()) {
            selectedItemPosition = 0
            username?.text = mLs[0].user
        }
    }

    /**
     * Sorts AuthInfo.accountList in place by ascending time, then returns a reversed list; times
     * 5, 9, 7 become 5, 7, 9 and come back as 9, 7, 5. The !! throws if the stored list is null.
     */
    private fun onAccountList(): List<AuthUser> {
        val accountList = AuthInfo.accountList!!
        if (accountList.size > 1) {
            accountList.sortBy { it.time }
        }
        return accountList.reversed()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_login -> {
                onBeforeLogin {
                    // The range check makes the login button do nothing when no account is
                    // available.
                    if (selectedItemPosition in 0 until mLs.size) {
                        val account = mLs[selectedItemPosition]
                        val token = account.token
                        val uid = account.userid ?: ""
                        val userid = AuthInfo.userid
                        // If the chosen account is already the logged-in user, the screen just
                        // closes and no request is sent.
                        if (userid != uid) onLogIn(token, uid) else (mContext as Activity).finish()
                    }
                }
            }

            R.id.rl_other_login -> {
                // DebouncingUtils.isValid drops rapid repeat clicks on the same view.
                if (DebouncingUtils.isValid(v)) intoLogin()
            }

            R.id.mUserList, R.id.tv_username -> {
                onShowPop()
            }

            R.id.btn_tip -> {
                if (DebouncingUtils.isValid(v)) onPolicy()
            }

            R.id.cs_page_back -> {
                (mContext as Activity).finish()
            }
        }
    }

    /**
     * Makes the panel fill its parent.
     */
    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            gravity = Gravity.CENTER
            height = ViewGroup.LayoutParams.MATCH_PARENT
            width = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    override fun removeFromParent() {
        super.removeFromParent()
        // Persists deletions made through the popup so they survive after the panel closes.
        AuthInfo.setAccounts(mLs)
    }

    override fun removeAllFromParent() {
        super.removeAllFromParent()
        AuthInfo.setAccounts(mLs)
    }

    private var identifyTipsDialog: AuthAlertDialog? = null

    /**
     * Runs the callback at once when the box is ticked; otherwise it shows the agreement dialog
     * and runs the callback on dismiss only if the user agreed.
     */
    private fun onBeforeLogin(callback: (() -> Unit)?) {

        if (mCheckbox?.isChecked == true) {
            callback?.invoke()
            return
        }
        // A non-null dialog means one is already showing, so repeat taps do not stack dialogs.
        if (identifyTipsDialog != null) return
        identifyTipsDialog = AuthAlertDialog(mContext)
        XPopup.Builder(mContext)
            .setPopupCallback(object : SimpleCallback() {
                override fun onDismiss(popupView: BasePopupView) {
                    super.onDismiss(popupView)
                    if (identifyTipsDialog?.isAgree == true) {
                        // Ticking the box here also fires the listener set in initView, which
                        // records the agreement through AuthEventProxy.
                        mCheckbox?.isChecked = true
                        callback?.invoke()
                    }
                    identifyTipsDialog = null
                }
            })
            .asCustom(identifyTipsDialog)
            .show()
    }

    /**
     * Removes the entry at position through the adapter, then falls back to the login panel if mLs
     * is empty.
     */
    private fun onDelete(position: Int) {
        mAdapter?.remove(mAdapter?.getItem(position))
        if (mLs.isEmpty()) intoLogin()
    }

    private var pop: HistoryAccountViewPop? = null
    /**
     * Counts measurement attempts, so at most three callbacks re-enter onShowPop; if the width is
     * still zero after that, the popup opens with width 0.
     */
    private var count = 0
    private var mAnchorWidth = 0

    private fun onShowPop() {
        val anchor = mContentView?.findViewById<View>(R.id.mAnchor)
        // Measure the anchor first so the popup can match its width; retry a few times at most
        if (mAnchorWidth == 0 && count < 3) {
            // The size arrives in a callback, so onShowPop calls itself again from there instead
            // of continuing.
            SizeUtils.forceGetViewSize(anchor) {
                mAnchorWidth = it.width
                count++
                onShowPop()
            }
            return
        }
        // Only one popup is open at a time; the dismiss handler clears this field.
        if (pop != null) return
        mDropIcon?.isSelected = true
        // The popup gets its own copy of the list and the current name, and reports its result
        // through deletePos and choosePos.
        pop = HistoryAccountViewPop(mContext).apply {
            mLs?.addAll(this@TokenAuthViewPanel.mLs)
            username = (this@TokenAuthViewPanel.username?.text ?: "").toString()
            mWidth = mAnchorWidth
            Log.d("onShowPop", "onShowPop: mWidth $mWidth")
        }

        XPopup.Builder(mContext)
            .hasStatusBar(false)
            .hasNavigationBar(false)
            .setPopupCallback(object : SimpleCallback() {
                override fun onDismiss(popupView: BasePopupView) {
                    super.onDismiss(popupView)
                    mDropIcon?.isSelected = false
                    // Delete handling keeps the same account selected: with the selection at 2,
                    // deleting 0 moves it to 1. Deleting the selected entry resets it to 0 and
                    // shows the new first name, or an empty name if none is left.
                    val deletePos = pop?.deletePos ?: -1
                    if (deletePos in 0 until mLs.size) {
                        mLs.remove(mLs[deletePos])
                        if (deletePos == selectedItemPosition) {
                            selectedItemPosition = 0
                            username?.text = mLs.getOrNull(selectedItemPosition)?.user ?: ""
                        } else if (deletePos < selectedItemPosition) selectedItemPosition--
                        if (mLs.isEmpty()) intoLogin()
                    }
                    // The choice is applied after any deletion and is checked against the list as
                    // it stands after removal.
                    val pos = pop?.choosePos ?: -1
                    if (pos in 0 until mLs.size) {
                        selectedItemPosition = pos
                        username?.text = mLs[selectedItemPosition].user
                    }
                    pop = null
                }
            })
            .atView(anchor)
            .watchView(anchor)
            .popupPosition(PopupPosition.Bottom)
            .popupWidth(pop?.mWidth ?: 0)
            .popupAnimation(PopupAnimation.ScaleAlphaFromCenter)
            .asCustom(pop)
            .show()
    }

    private fun onLogIn(token: String, uid: String) {
        // Sends the account's uid and token to /token and expects an AuthUser back.
        post("/token")
            .addParam("uid", uid)
            .addParam("token", token)
            .asyncObj(mContext, ModulesClazz(AuthUser::class.java)) {
                success {
                    onLogInUser(it)
                }

                failure {
                    ToastView.toastInfo(Bo.context, it.msg)
                    // A 400 answer sends the user to the full login panel.
                    if (it.code == 400) {
                        intoLogin()
                    }
                }
                cancel {
                    ToastView.toastInfo(
                        Bo.context,
                        Bo.languageContext().getString(R.string.bo_str_network_connection_exception)
                    )
                }
            }
    }

    private fun onLogInUser(user: AuthUser?) {
        // A null or unregistered user is logged as an in-login event; a registered user is logged
        // with its id as a sign-in.
        if (user != null && user.isRegister) {
            AnalyticsEventUtil.getInstance().userId(user.userid ?: "")
            AnalyticsEventUtil.getInstance().gameSigIn()
        } else AnalyticsEventUtil.getInstance().inLogin()

        // Saves the user, reports it as JSON to the user-event listener, persists the account
        // list, and then closes the activity.
        AuthInfo.saveLogInUser(user)
        Bo.userEvent().onLogInCallBack(GsonUtils.toJson(user))
        AuthInfo.setAccounts(mLs)
        (mContext as Activity).finish()
    }

    private fun onPolicy() {
        val panel = UserDealPanel(mContext, mParentView)
        // The policy URL carries the current locale as its language parameter.
        val url = BoPath.policyIdeal(mapOf("language" to Bo.locale().toString()))
        panel.setWebUrl(url).addToParent(mContentView)
    }

    override fun onReViews() {
        super.onReViews()
        // Re-reads the agreement when the panel is shown again, because another panel may have
        // changed it.
        mCheckbox?.isChecked = (mContext as AuthEventProxy).isUserIdealAgree()
    }

    override fun enterInAnim(mPreView: ViewPanelView?) {
        // Fades out the previous panel and shows this one at once, without its own animation.
        mPreView?.goneAlphaAnimation()
        mContentView?.visibility = View.VISIBLE
    }
}

/*
 * Hosts the login screen. A radio group switches a ViewSwitcher between the mobile and account
 * sub-panels, and a policy checkbox mirrors the agreement flag kept by the host's AuthEventProxy.
 * Every login path runs through onBeforeLogin, which goes ahead only once the checkbox is ticked
 * or the agreement dialog is accepted. Third-party SDK callbacks deliver AuthData to
 * onSuccessData, which posts it to "/loginthird". The resulting AuthUser is then recorded, saved
 * and passed to Bo.userEvent, and the host Activity is finished. mContext is cast directly to
 * AuthEventProxy, Activity or AppCompatActivity, so the host must be all of these.
 */
package com.book.bo.weird.talk.identify.view_panel

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ViewSwitcher
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.GsonUtils
import com.book.bo.weird.talk.R
import com.book.bo.weird.talk.additional.aid.JChannelUtil
import com.book.bo.weird.talk.additional.analytics.AnalyticsEventUtil
import com.book.bo.weird.talk.additional.third_auth.FaceBookSdkManager
import com.book.bo.weird.talk.additional.third_auth.GoogleSdkManager
import com.book.bo.weird.talk.additional.third_auth.LineSdkManager
import com.book.bo.weird.talk.additional.third_auth.SevenPlayTwitterManager
import com.book.bo.weird.talk.additional.third_auth.tiktok.TiktokManager
import com.book.bo.weird.talk.aid.HttpImpl
import com.book.bo.weird.talk.bo.Bo
import com.book.bo.weird.talk.ground.bo_keel.BoPath
import com.book.bo.weird.talk.ground.bo_shape.AuthInfo
import com.book.bo.weird.talk.ground.bo_shape.AuthUser
import com.book.bo.weird.talk.ground.utils.LocalHelper
import com.book.bo.weird.talk.ground.utils.ToastView
import com.book.bo.weird.talk.ground.utils.otherlogin.AuthData
import com.book.bo.weird.talk.ground.views.abs_view_panel.AbsViewPanel
import com.book.bo.weird.talk.identify.AuthAlertDialog
import com.book.bo.weird.talk.identify.AuthEventProxy
import com.book.bo.weird.talk.terra_motion.KKThreadProxy
import com.book.bo.weird.talk.web.view_holder.UserDealPanel
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.SimpleCallback
import com.lxj.xpopup.interfaces.XPopupCallback

/**
 * 登陆相关
 * 手机登陆
 * 账号登陆
 * 忘记密码
 * 注册
 * 用户协议
 */
class AuthViewPanel(context: Context, mParentView: ViewGroup) :
    AbsViewPanel(context, mParentView), View.OnClickListener,
    RadioGroup.OnCheckedChangeListener {

    /**
     * The position of the checked child in this group chooses which ViewSwitcher child showLayer
     * displays.
     */
    private var mLogin: RadioGroup? = null
    private var mViewSwitcher: ViewSwitcher? = null
    private var mCheckbox: CheckBox? = null
    private var mAccount: AccountLoginViewPanel? = null
    private var mMobileLogin: MobileAuthViewPanel? = null
    private var mIdGameInSignInResult: ActivityResultLauncher<String>? = null
    /**
     * Index of the ViewSwitcher child that showLayer last displayed; showLayer's relative moves
     * depend on it matching the switcher's real state.
     */
    private var showIndex = 0;
    private var mLoginFl: FrameLayout? = null
    override fun getLayoutId(): Int = R.layout.bo_july_login

    override fun initView() {
        mLogin = mContentView?.findViewById(R.id.cs_login)
        mViewSwitcher = mContentView?.findViewById(R.id.mViewSwitcher)
        mCheckbox = mContentView?.findViewById(R.id.checkbox)
        mLoginFl = mContentView?.findViewById(R.id.july_login_fl)
        // The checkbox starts from the agreement stored by the host, and each change is written
        // back through the listener below.
        mCheckbox?.isChecked = (mContext as AuthEventProxy).isUserIdealAgree()
        mCheckbox?.setOnCheckedChangeListener { _, isChecked ->
            (mContext as AuthEventProxy).onUserIdealAgree(isChecked)
        }
        initListener()


        // onPolicyAgree returns true at once when the checkbox is ticked. Otherwise it opens the
        // agreement flow, which calls onLogIn again after acceptance, and returns false so the
        // panel does not log in now.
        mMobileLogin = mContentView?.findViewById<ViewGroup>(R.id.mMobileLayout)?.let {
            MobileAuthViewPanel(mContext, it).apply {
                onPolicyAgree = {
                    mCheckbox?.isChecked == true || run {
                        onBeforeLogin {
                            mMobileLogin?.onLogIn()
                        };false
                    }
                }
                addToParent(this@AuthViewPanel)

            }
        }
        // Same gating as the mobile panel, except that acceptance retries onLogin on the account
        // panel.
        mAccount = mContentView?.findViewById<ViewGroup>(R.id.mAccountLayout)?.let {
            AccountLoginViewPanel(mContext, it).apply {
                addToParent(this@AuthViewPanel)
                onPolicyAgree = {
                    mCheckbox?.isChecked == true || run {
                        onBeforeLogin {
                            mAccount?.onLogin()
                        };false
                    }
                }
                // Register and forget-password open new panels over this one through onRegister
                // and onForget.
                registerAction = {
                    onRegister()
                }
                forgetAction = {
                    onForget()
                }
            }
        }
        // Runs before the checked-change listener is attached, so the switcher matches the
        // initially checked tab without clearing either panel.
        showLayer()
        mLogin?.setOnCheckedChangeListener(this)
    }


    /**
     * Fills the parent in both dimensions and is centered.
     */
    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            gravity = Gravity.CENTER
            height = FrameLayout.LayoutParams.MATCH_PARENT
            width = FrameLayout.LayoutParams.MATCH_PARENT
        }
    }


    /**
     * Every tab change switches the visible layer and clears the inputs of both sub-panels.
     */
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        showLayer()
        mAccount?.clear()
        mMobileLogin?.clear()
    }

    /**
     * Re-reads the stored agreement flag and attaches a fresh listener that writes changes back to
     * the host.
     */
    private fun updateCheckBox() {
        mCheckbox?.isChecked = (mContext as AuthEventProxy).isUserIdealAgree()
        mCheckbox?.setOnCheckedChangeListener { _, isChecked ->
            (mContext as AuthEventProxy).onUserIdealAgree(
                isChecked
            )
        }
    }

    /**
     * Finds the index of the first checked RadioButton. Children that are not RadioButtons still
     * count toward the index, and if none is checked the index is 0. For example, moving from
     * showIndex 0 to index 1 calls showNext, while a jump from 2 to 0 sets displayedChild
     * directly.
     */
    private fun showLayer() {
        val group = mLogin ?: return
        val count: Int = group.childCount
        var radioIndex = 0
        for (i in 0 until count) {
            val radioButton: View? = group.getChildAt(i)
            if (radioButton is RadioButton) {
                if (radioButton.isChecked) {
                    radioIndex = i
                    break
                }
            }
        }
        if (radioIndex - showIndex == 1) {
            mViewSwitcher?.showNext()
        } else if (radioIndex - showIndex == -1) {
            mViewSwitcher?.showPrevious()
        } else if (radioIndex - showIndex == 0) {
        } else {
            mViewSwitcher?.displayedChild = radioIndex
        }
        showIndex = radioIndex
    }

    /**
     * On removal the checkbox is reset to the host's stored agreement state.
     */
    override fun onRemove() {
        super.onRemove()
        mCheckbox?.isChecked = (mContext as AuthEventProxy).isUserIdealAgree()
    }

    /**
     * When the panel is shown again, the checkbox is refreshed so agreement changes made through
     * the host are picked up.
     */
    override fun onReViews() {
        super.onReViews()
        updateCheckBox()
    }



    /**
     * Login icons that initListener hides when HttpImpl reports the Google channel.
     */
    private fun googleChannelHiddenIds(): ArrayList<Int> {
        return arrayListOf(
            R.id.facebook_icon,
            R.id.twitter_icon,
            R.id.line_icon
        )
    }

    /**
     * Views that stay visible only when the game background has isTourist_2 set.
     */
    private fun touristOnlyIds(): ArrayList<Int> {
        return arrayListOf(
            R.id.tv_other_login
        )
    }

    private fun initListener() {
        updateCheckBox()
        // A missing game background counts as non-tourist, so tv_other_login is hidden.
        val game = Bo.configurator.gameBackground
        val isTourist = game?.isTourist_2 ?: false;
        intArrayOf(
            R.id.tv_other_login,
            R.id.btn_tip,
            R.id.tv_server,
            R.id.tv_policy,
            R.id.google_icon,
            R.id.facebook_icon,
            R.id.twitter_icon,
            R.id.line_icon,
            R.id.tiktok_icon,
            R.id.mBoLang,
        ).forEach {
            val view = mContentView?.findViewById<View>(it)
            view?.setOnClickListener(this)
            // Hiding rules are applied in order. mBoLang is handled last, so its visibility
            // depends only on Bo.languageSwitch().
            if (HttpImpl.getInstance().isGoogleChannel() && googleChannelHiddenIds().contains(it)) {
                view?.visibility = View.GONE
            }
            if (!isTourist) {
                if (touristOnlyIds().contains(it)) {
                    view?.visibility = View.GONE
                }
            }
            if (it == R.id.mBoLang) {
                if (Bo.languageSwitch()) {
                    view?.visibility = View.VISIBLE
                } else {
                    view?.visibility = View.GONE
                }
            }
        }
    }


    /**
     * Sign-up and forget-password panels are built with mParentView but attached on top of this
     * panel's content view.
     */
    private fun onRegister() {
        SignUpViewPanel(mContext, mParentView).addToParent(mContentView)
    }

    private fun onForget() {
        ForgetPassWordViewPanel(mContext, mParentView).addToParent(mContentView)
    }

    /**
     * The fast-login panel's account action checks the account tab, which fires onCheckedChanged,
     * switches the layer and clears both panels.
     */
    private fun showFastLoginDialog() {
        FastAuthViewPanel(mContext, mParentView).apply {
            onAccountLogin = {
                mLogin?.check(R.id.btn_account_login_btn)
            }
            addToParent(mContentView)
        }
    }

    /**
     * Link and language taps are debounced. Login icons are not, but onBeforeLogin ignores extra
     * taps while its dialog is open.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_other_login -> {
                onBeforeLogin {
                    showFastLoginDialog()
                }
            }
            R.id.mBoLang -> if (DebouncingUtils.isValid(v)) {
                LocalHelper.toToggle(mContext as AppCompatActivity) {
                    // showIndex is reset to 0 before updateView so that later showLayer
                    // comparisons start from the switcher's first child.
                    showIndex = 0
                    updateView()
                    KKThreadProxy.getGameApi(Bo.context)
                }
            }
            R.id.btn_tip -> if (DebouncingUtils.isValid(v)) onPolicy()
            R.id.google_icon -> onBeforeLogin { onSignByGoogle(v.id); }
            R.id.tv_server -> if (DebouncingUtils.isValid(v)) onServer()
            R.id.tv_policy -> if (DebouncingUtils.isValid(v)) onPolicy()
            R.id.facebook_icon -> onBeforeLogin { onFacebookLogIn() }
            R.id.twitter_icon -> onBeforeLogin { onTwitterLogIn() }
            R.id.line_icon -> onBeforeLogin { onLineLogIn() }
            R.id.tiktok_icon -> onBeforeLogin { enterTiktok() }
            else -> {}
        }
    }

    /**
     * Non-null only while the agreement dialog is showing, which stops a second dialog from
     * opening.
     */
    private var identifyTipsDialog: AuthAlertDialog? = null


    /**
     * "必须同意用户协议"
     */
    private fun onBeforeLogin(callback: (() -> Unit)?) {
        // Fast path: agreement already given, so the login action runs straight away.
        if (mCheckbox?.isChecked == true) {
            callback?.invoke()
            return
        }
        // A tap made while the dialog is open is dropped along with its callback.
        if (identifyTipsDialog != null) return
        identifyTipsDialog =
            AuthAlertDialog(mContext)

        // On dismiss, acceptance ticks the checkbox, whose listener stores the agreement, and then
        // runs the pending login. The dialog reference is cleared whether or not the user
        // accepted.
        XPopup.Builder(mContext).setPopupCallback(object : SimpleCallback(), XPopupCallback {
            override fun onDismiss(popupView: BasePopupView) {
                super.onDismiss(popupView)
                if (identifyTipsDialog?.isAgree == true) {
                    mCheckbox?.isChecked = true
                    callback?.invoke()
                }
                identifyTipsDialog = null
            }
        }).asCustom(identifyTipsDialog).show()
    }


    /**
     * "fb三方登录"
     */
    private fun onFacebookLogIn() {
        // The Facebook, LINE, TikTok, Google and Twitter flows all hand their AuthData to
        // onSuccessData, so any change to the server request happens in one place.
        FaceBookSdkManager.getInstance().resultRegister(mContext) { success ->
            onSuccessData(success)
        }
    }

    /**
     * "LINE三方登录"
     */
    private fun onLineLogIn() {
        LineSdkManager.getInstance().auth(mContext) { success ->
            onSuccessData(success)
        }

    }


    /**
     * "tiktok三方登录"
     */
    private fun enterTiktok() {
        TiktokManager.getInstance().logIn(
            mContext as Activity,
            object : TiktokManager.TiktokLoginCallBack {
                override fun onAccessToken(authData: AuthData) {
                    onSuccessData(authData)
                }
            })
    }

    /**
     * "服务协议"
     */
    private fun onServer() {
        // Both agreement pages get the current locale as the "language" query parameter and open
        // in a UserDealPanel above this panel.
        UserDealPanel(mContext, mParentView).setWebUrl(BoPath.serviceIdeal(mapOf("language" to Bo.locale().toString())))
            .addToParent(mContentView)

    }

    /**
     * "隐私协议"
     */
    private fun onPolicy() {
        UserDealPanel(mContext, mParentView).setWebUrl(BoPath.policyIdeal(mapOf("language" to Bo.locale().toString())))
            .addToParent(mContentView)
    }

    /**
     * "google登录"
     */
    private fun onSignByGoogle(id: Int) {
        GoogleSdkManager.getInstance().auth(mContext) { success ->
            onSuccessData(success)
        }
    }


    private fun onUnRegisterForSignInResult() {
        // Unregisters any held launcher and drops the reference, so repeated calls do nothing
        // further.
        mIdGameInSignInResult?.unregister()
        mIdGameInSignInResult = null
    }

    /**
     * 统一处理三方登录数据
     */
    private fun onSuccessData(authData: AuthData) {
        "/loginthird".post().addParam(
            "inv", JChannelUtil.getChannel(
                mContext
            ) ?: ""
        ).addParam(
            "openid_login_type",
            authData.mOpenID
        ).addParam(
            "login_type",
            authData.mType
        ).addParam(
            "nickname",
            authData.mNickName
        ).asyncObj(
            mContext, ModulesClazz(
                AuthUser::class.java
            )
        ) { res ->
            res.success { response ->
                onLogInUser(
                    response.apply {
                        // The provider type from AuthData is copied onto the response, so the
                        // saved user and the JSON passed to Bo.userEvent carry it.
                        mLogInType = authData.mType
                    }
                )
            }
            // Server failures show the server's message, while a cancelled request shows the
            // localized network-error text.
            res.failure {
                ToastView.toastInfo(Bo.context, it.msg)
            }
            res.cancel {
                ToastView.toastInfo(
                    Bo.context,
                    Bo.languageContext().getString(R.string.bo_str_network_connection_exception)
                )
            }
        }
    }

    /**
     * "第三方登录成功后"
     */
    private fun onLogInUser(response: AuthUser?) {
        // A registering user triggers the sign-up analytics event with their id, using an empty
        // string when userid is null. Any other response, including null, is reported as a login.
        if (response?.isRegister() == true) {
            AnalyticsEventUtil.getInstance().userId(response.userid ?: "")
            AnalyticsEventUtil.getInstance()
                .gameSigIn()
        } else {
            AnalyticsEventUtil.getInstance().inLogin()
        }
        // The user is saved before the callback and finish, so the host reads stored credentials
        // after the Activity closes.
        AuthInfo.saveLogInUser(response)
        ToastView.toastInfo(mContext, mContext.getString(R.string.bo_str_login_success_hint))
        mLoginFl?.visibility = View.GONE
        // The listener receives the response serialized to JSON with Gson.
        Bo.userEvent().onLogInCallBack(GsonUtils.toJson(response))
        (mContext as Activity).finish()
    }

    private fun onTwitterLogIn() {
        SevenPlayTwitterManager.getInstance()
            .logIn(mContext as Activity, object : SevenPlayTwitterManager.AuthTwitterCallback {
                override fun success(mAuthData: AuthData) {
                    onSuccessData(mAuthData)
                }
            })
    }

    /**
     * Both removal paths release the sign-in result launcher after the base removal.
     */
    override fun removeAllFromParent() {
        super.removeAllFromParent()
        onUnRegisterForSignInResult()
    }

    /**
     * Same release as removeAllFromParent, for the single-panel removal path.
     */
    override fun removeFromParent() {
        super.removeFromParent()
        onUnRegisterForSignInResult()
    }


}

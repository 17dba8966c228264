/*
 * Runs the password-reset flow: the user enters a mobile number, picks a country calling code,
 * requests an SMS code and submits a new password with that code. The code button validates the
 * number and posts "/sms". On success the reply's "time" value starts a countdown on mTimer, which
 * locks the code button until onTheEnd releases it. Submitting first requires the agreement
 * checkbox (or a confirming dialog), then the field checks, then posts "/resets" and closes the
 * panel on success. mCurrentCountryCode is shared by validation, the SMS request and the picker,
 * and the timer is stopped whenever the panel is removed.
 */
package com.book.bo.weird.talk.identify.view_panel

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView

import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.RegexUtils
import com.book.bo.weird.talk.R
import com.book.bo.weird.talk.aid.KKUtil
import com.book.bo.weird.talk.aid.calling_code.CountryCodePanelPop
import com.book.bo.weird.talk.aid.calling_code.CountryCodingV2
import com.book.bo.weird.talk.bo.Bo
import com.book.bo.weird.talk.ground.bo_keel.BoPath
import com.book.bo.weird.talk.ground.utils.ToastView
import com.book.bo.weird.talk.ground.utils.timer.EndTimerListener
import com.book.bo.weird.talk.ground.utils.timer.ITimerListener
import com.book.bo.weird.talk.ground.utils.timer.TimerDelegate
import com.book.bo.weird.talk.ground.views.EditTextWithDelete
import com.book.bo.weird.talk.ground.views.abs_view_panel.AbsViewPanel
import com.book.bo.weird.talk.ground.views.abs_view_panel.ViewPanelView
import com.book.bo.weird.talk.identify.AuthAlertDialog
import com.book.bo.weird.talk.identify.AuthEventProxy
import com.book.bo.weird.talk.identify.SigneInAnim
import com.book.bo.weird.talk.web.view_holder.UserDealPanel
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.successRaw
import com.example.game.network.ext.post
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.enums.PopupPosition
import com.lxj.xpopup.interfaces.SimpleCallback

import java.util.Locale

import org.json.JSONObject

/**
 * The context passed in must implement AuthEventProxy, because initView and onReViews cast
 * mContext to it; any other context throws ClassCastException there.
 */
class ForgetPassWordViewPanel(context: Context, mParentView: ViewGroup) :
    AbsViewPanel(context, mParentView), View.OnClickListener, ITimerListener, EndTimerListener {

    private var mCheckbox: CheckBox? = null
    private var mobileTv: EditTextWithDelete? = null
    private var passWordTv: EditTextWithDelete? = null
    private var authCodeTv: EditTextWithDelete? = null

    /**
     * Starts from KKUtil.createCurrentCountryCode() and is replaced only by the picker callback in
     * showCountryCode. Its code selects the validation rule in checkMobile, and its callingCode is
     * sent as sms_area.
     */
    private var mCurrentCountryCode: CountryCodingV2 = KKUtil.createCurrentCountryCode()
    /**
     * A single timer instance is reused for every countdown; startTimer re-applies listeners and
     * duration on each run.
     */
    private var mTimer: TimerDelegate = TimerDelegate.newInstance()

    private var authCodeBtn: Button? = null
    private var mLogin: Button? = null
    private var tvCountryCode: TextView? = null

    /**
     * Its measured width sizes the country-code popup.
     */
    private var mInputMobileFrame: View? = null

    override fun getLayoutId(): Int {
        return R.layout.bo_forget_pass_word_v2_view_holder
    }

    override fun enterInAnim(mPreView: ViewPanelView?) {
        SigneInAnim.enterInAnim(mContentView)
    }

    override fun exitAnim() {
    }

    override fun initView() {
        mCheckbox = mContentView?.findViewById(R.id.checkbox)
        mInputMobileFrame = mContentView?.findViewById(R.id.mPwInputMobileFrame)
        tvCountryCode = mContentView?.findViewById(R.id.tvCountryCode)

        authCodeBtn = mContentView?.findViewById(R.id.cs_auth_code_btn)
        mLogin = mContentView?.findViewById(R.id.cs_login)

        mobileTv = mContentView?.findViewById(R.id.mobileTv)
        passWordTv = mContentView?.findViewById(R.id.ext_pass)
        authCodeTv = mContentView?.findViewById(R.id.cs_auth_code)

        tvCountryCode?.text = mCurrentCountryCode.callingCode
        // The checkbox mirrors the agreement flag kept by the host, and the listener writes every
        // change back. Programmatic checks, such as the one in onBeforeSubmit, also reach the host
        // through this listener.
        mCheckbox?.isChecked = (mContext as AuthEventProxy).isUserIdealAgree()
        mCheckbox?.setOnCheckedChangeListener { _, isChecked ->
            (mContext as AuthEventProxy).onUserIdealAgree(isChecked)
        }

        val ids = intArrayOf(
            R.id.btn_tip,
            R.id.cs_page_back,
            R.id.cs_auth_code, R.id.mCountryCode,
            R.id.cs_login, R.id.cs_auth_code_btn
        )

        for (id in ids) {
            mContentView?.findViewById<View>(id)?.setOnClickListener(this)
        }
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().also {
            it.gravity = Gravity.CENTER
            it.height = ViewGroup.LayoutParams.MATCH_PARENT
            it.width = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.cs_page_back -> removeFromParent()
            R.id.btn_tip -> {
                // DebouncingUtils.isValid returns false for repeated clicks on the same view
                // within its debounce window, so rapid taps open only one policy page.
                if (DebouncingUtils.isValid(v)) {
                    onPolicy()
                }
            }
            R.id.cs_login -> {
                // The agreement gate runs first. checkOther is evaluated before checkMobile, and
                // because && short-circuits, only the first failing check shows its toast.
                onBeforeSubmit {
                    if (checkOther() && checkMobile()) {
                        onReset()
                    }
                }
            }
            R.id.cs_auth_code_btn -> {
                // Requesting a code needs only a valid number; password and code fields are not
                // checked here.
                if (checkMobile()) {
                    getAuthCoding()
                }
            }
            R.id.mCountryCode -> {
                if (DebouncingUtils.isValid(v)) {
                    showCountryCode(v)
                }
            }
        }
    }

    override fun onReViews() {
        super.onReViews()
        // Re-reads the host's agreement flag when the panel is shown again, so the checkbox
        // reflects changes made while it was covered.
        mCheckbox?.isChecked = (mContext as AuthEventProxy).isUserIdealAgree()
    }

    private fun checkMobile(): Boolean {
        val account = mobileTv?.getTextString() ?: ""
        // For the "CN" country code the number must match RegexUtils' exact mobile pattern. Any
        // other country only requires a non-empty entry, so "123" fails under "CN" but passes
        // under "US".
        if (mCurrentCountryCode.code == Locale.CHINA.country) {
            val exact = RegexUtils.isMobileExact(account)
            if (!exact) {
                ToastView.toastInfo(
                    mContext,
                    mContext.getString(R.string.bo_str_illegal_phone_number_hint),
                )
            }
            return exact
        } else {
            if (TextUtils.isEmpty(account)) {
                ToastView.toastInfo(
                    mContext,
                    mContext.getString(R.string.bo_str_illegal_phone_number_hint_1),
                )
                return false
            }
            return true
        }
    }

    /**
     * Non-null only while the agreement dialog is open; it is used both to block duplicate dialogs
     * and to read the user's choice on dismiss.
     */
    private var identifyTipsDialog: AuthAlertDialog? = null
    private fun onBeforeSubmit(callback: (() -> Unit)? = null) {
        if (mCheckbox != null && mCheckbox!!.isChecked) {
            callback?.invoke()
            return
        }
        // A tap while the dialog is already open is ignored, and that tap's callback is dropped.
        if (identifyTipsDialog != null) return
        identifyTipsDialog = AuthAlertDialog(mContext)
        XPopup.Builder(mContext)
            .setPopupCallback(object : SimpleCallback() {
                override fun onDismiss(popupView: BasePopupView?) {
                    super.onDismiss(popupView)
                    // Only an explicit agreement ticks the box and runs the deferred submit. The
                    // field is cleared in every case so the next tap can open a new dialog.
                    if (identifyTipsDialog?.isAgree == true) {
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
     * Only checks that both values are non-empty; length and format are not validated here. Either
     * one being empty gives a single shared toast.
     */
    private fun checkOther(): Boolean {
        val pass = passWordTv?.getTextString() ?: ""
        val code = authCodeTv?.getTextString() ?: ""
        val filled = pass.isNotEmpty() && code.isNotEmpty()
        if (!filled) {
            ToastView.toastInfo(
                mContext,
                Bo.languageContext()
                    .getString(R.string.bo_str_account_or_password_verification_code_not_null_hint)
            )
        }
        return filled
    }

    private fun onPolicy() {
        // The current locale goes into the policy URL as the language parameter, and the page is
        // stacked on this panel's content view.
        val map = mapOf("language" to Bo.locale().toString())
        UserDealPanel(mContext, mParentView).setWebUrl(BoPath.policyIdeal(map)).addToParent(mContentView)
    }

    private fun onReset() {
        // Values are read fresh at submit time; a missing view yields an empty string.
        val mobile = mobileTv?.getTextString() ?: ""
        val code = authCodeTv?.getTextString() ?: ""
        val pass = passWordTv?.getTextString() ?: ""

        "/resets".post()
            .addParam("user", mobile)
            .addParam("code", code)
            .addParam("pass", pass)
            .asyncJsonString(loading = true) { res ->
                successRaw(res) {
                    // removeFromParent also stops the countdown through the override below.
                    removeFromParent()
                    ToastView.toastInfo(
                        mContext,
                        Bo.languageContext().getString(R.string.bo_str_reset_password_success_hint)
                    )
                }
                // Shows the server-supplied message unchanged.
                failure(res) {
                    ToastView.toastInfo(mContext, it.msg)
                }
                cancel(res) {
                    ToastView.toastInfo(
                        mContext,
                        mContext.getString(R.string.bo_str_network_connection_exception)
                    )
                }
            }
    }

    /**
     * 获取短信验证码
     */
    private fun getAuthCoding() {
        // Unlike onReset, this request is sent without the loading flag.
        val mobile = mobileTv?.getTextString() ?: ""
        "/sms".post()
            .addParam("user", mobile)
            .addParam("type", "reset")
            .addParam(
                "sms_area",
                mCurrentCountryCode.callingCode
            )
            .asyncJsonString {
                // An exception from onVerifyCodeParse is caught here and shown as a network error
                // instead of propagating.
                successRaw(it) {
                    try {
                        onVerifyCodeParse(it)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ToastView.toastInfo(
                            mContext,
                            Bo.languageContext()
                                .getString(R.string.bo_str_network_connection_exception)
                        )
                    }
                }
                failure(it) {
                    ToastView.toastInfo(mContext, it.msg)
                }
                cancel(it) {
                    ToastView.toastInfo(
                        mContext,
                        mContext.getString(R.string.bo_str_network_connection_exception)
                    )
                }
            }
    }

    private fun onVerifyCodeParse(response: String) {
        // Parsed first, so a malformed body throws before the code button is locked.
        val json = JSONObject(response)
        // During the countdown the code button is locked and submit is made clickable.
        authCodeBtn?.isClickable = false
        mLogin?.isClickable = true
        // The duration comes from the reply's "time" field, falling back to the
        // bo_base_waiting_time resource. {"time":60} gives 60, while {} or a non-numeric value
        // gives the resource value.
        startTimer(
            json.optInt(
                "time",
                Bo.context.resources.getInteger(R.integer.bo_base_waiting_time)
            ).toLong()
        )
    }

    /**
     * The popup is as wide as the mobile input frame (0 if it is not laid out yet) and opens with
     * the current code preselected. Its callback updates both the label and the shared state.
     */
    private fun showCountryCode(v: View?) {
        CountryCodePanelPop(mContext)
            .also {
                it.popupWidth = mInputMobileFrame?.width ?: 0
                it.mCurrentCountryCode = mCurrentCountryCode
                it.callback = { countryCoding ->
                    tvCountryCode?.text = countryCoding.callingCode
                    this.mCurrentCountryCode = countryCoding
                }
            }
            .let {
                // isDestroyOnDismiss(true) discards the popup on close, so each tap builds a new
                // CountryCodePanelPop.
                XPopup.Builder(mContext)
                    .hasShadowBg(false)
                    .hasBlurBg(false)
                    .hasStatusBarShadow(true)
                    .hasNavigationBar(false)
                    .isDestroyOnDismiss(true)
                    .moveUpToKeyboard(false)
                    .popupPosition(PopupPosition.Right)
                    .asCustom(it)
                    .show()
            }
    }

    /**
     * Listeners are re-set on every start so this panel receives each tick and the end event.
     */
    private fun startTimer(time: Long) {
        mTimer.setTimerListener(this)
        mTimer.setEndTimerListener(this)
        mTimer.setDuration(time)
        mTimer.setIsCountDown(true)
        mTimer.startTimer()
    }

    private fun stopTimer() {
        mTimer.stopTimer()
    }

    override fun onRemove() {
        // super.onRemove runs only in the exit animation's completion callback, so the actual
        // removal waits for the animation.
        SigneInAnim.exitAnim(mContentView) {
            super.onRemove()
        }
    }

    /**
     * Restores the code button with the re-get label and disables submit, so after a countdown
     * ends submit stays unclickable until a new code is requested.
     */
    override fun onTheEnd() {
        authCodeBtn?.isClickable = true
        mLogin?.isClickable = false
        authCodeBtn?.setText(R.string.bo_str_reget)
    }

    /**
     * Each tick writes the remaining counter value into the localized countdown label.
     */
    override fun onTimer(counter: Long) {
        authCodeBtn?.text = Bo.languageContext()
            .getString(R.string.bo_str_reget_verification_code_count_down, counter.toString())
    }

    /**
     * The timer is stopped after removal so its ticks no longer update this panel's buttons.
     */
    override fun removeFromParent() {
        super.removeFromParent()
        stopTimer()
    }

    override fun removeAllFromParent() {
        super.removeAllFromParent()
        stopTimer()
    }

}

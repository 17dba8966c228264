package com.book.bo.weird.talk.identify.view_panel

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView

import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.RegexUtils
import com.book.bo.weird.talk.R
import com.book.bo.weird.talk.additional.aid.JChannelUtil
import com.book.bo.weird.talk.additional.analytics.AnalyticsEventUtil
import com.book.bo.weird.talk.aid.KKUtil
import com.book.bo.weird.talk.aid.calling_code.CountryCodePanelPop
import com.book.bo.weird.talk.aid.calling_code.CountryCodingV2
import com.book.bo.weird.talk.bo.Bo
import com.book.bo.weird.talk.ground.bo_shape.AuthInfo
import com.book.bo.weird.talk.ground.bo_shape.AuthUser
import com.book.bo.weird.talk.ground.utils.ToastView
import com.book.bo.weird.talk.ground.utils.timer.EndTimerListener
import com.book.bo.weird.talk.ground.utils.timer.ITimerListener
import com.book.bo.weird.talk.ground.utils.timer.TimerDelegate
import com.book.bo.weird.talk.ground.views.EditTextWithDelete
import com.book.bo.weird.talk.ground.views.abs_view_panel.AbsViewPanel
import com.book.bo.weird.talk.ground.views.abs_view_panel.ViewPanelView
import com.book.bo.weird.talk.souvenir.PresentPackActivity
import com.book.bo.weird.talk.web.view_holder.UserDealPanel
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.callback.successRaw
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupPosition

import java.util.Locale

import org.json.JSONObject

/**
 * Panel for logging in with a phone number and a texted code. The user picks a country code,
 * requests a code from "/sms" and then submits the number and code to "/mobile". A countdown timer
 * keeps the request button locked until the wait time from the server runs out, and detaching the
 * panel stops the timer.
 */
class MobileAuthViewPanel(context: Context, mParentView: ViewGroup) : AbsViewPanel(context, mParentView), View.OnClickListener, ITimerListener, EndTimerListener {
    /**
     * Holds the selected country. checkMobile reads its code, and both requests send its
     * callingCode as "sms_area". The country picker's callback replaces it.
     */
    private var mCurrentCountryCode: CountryCodingV2 = KKUtil.createCurrentCountryCode()
    private var verifyNext: TextView? = null
    private var tvCountryCode: TextView? = null
    private var authCodeBtn: Button? = null
    private var mAuthCode: EditTextWithDelete? = null
    private var mobileTv: EditTextWithDelete? = null
    private var mInputMobileFrame: View? = null
    /**
     * One timer is shared by every code request. startTimer reuses it, and clear, removeFromParent
     * and removeAllFromParent stop it.
     */
    private val mTimer = TimerDelegate.newInstance()
    /**
     * Consulted first in onLogIn. Only an explicit false blocks login. When the callback is unset,
     * invoke gives null, null == false is false, and login goes ahead.
     */
    var onPolicyAgree: (() -> Boolean)? = null
    /**
     * Keeps the height from super but centres the panel and stretches it to the parent's full
     * width.
     */
    override fun layoutParams(): FrameLayout.LayoutParams {
        val params = super.layoutParams()
        params.gravity = Gravity.CENTER
        params.width = FrameLayout.LayoutParams.MATCH_PARENT
        return params
    }

    override fun getLayoutId(): Int {
        return R.layout.bo_mobile_v2_login_view_holder
    }

    override fun initView() {
        mAuthCode = mContentView?.findViewById(R.id.edt_mobile_reg_et)
        authCodeBtn = mContentView?.findViewById(R.id.btn_mobile_reg_code)
        mInputMobileFrame = mContentView?.findViewById(R.id.mMobileInputFrame)
        tvCountryCode = mContentView?.findViewById(R.id.tvCountryCode)
        // The label is filled from the starting country before any picker choice, so it matches
        // mCurrentCountryCode from the start.
        tvCountryCode?.text = mCurrentCountryCode.callingCode
        mobileTv = mContentView?.findViewById(R.id.mobileTv)
        verifyNext = mContentView?.findViewById(R.id.txt_mobile_verify_next)
        // The next button is highlighted only while both the phone number and the code are filled in
        mAuthCode?.setOnAfterTextChanged {
            val mobile = mobileTv?.getTextString()
            val authCode = mAuthCode?.getTextString()
            val flag = mobile != null && mobile.isNotEmpty() && authCode != null && authCode.isNotEmpty()
            verifyNext?.isSelected = flag
        }
        mobileTv?.setOnAfterTextChanged {
            val mobile = mobileTv?.getTextString()
            val authCode = mAuthCode?.getTextString()
            val flag = mobile != null && mobile.isNotEmpty() && authCode != null && authCode.isNotEmpty()
            verifyNext?.isSelected = flag
        }
        // All four controls go through onClick below, so a new clickable id has to be added both
        // here and to its when branch.
        arrayOf(R.id.contact_sever, R.id.txt_mobile_verify_next, R.id.mCountryCode, R.id.btn_mobile_reg_code).forEach {
            mContentView?.findViewById<View>(it)?.setOnClickListener(this)
        }
    }

    override fun enterInAnim(mPreView: ViewPanelView?) {
        mContentView?.visibility = View.VISIBLE
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.contact_sever -> {
                // Only the contact action is debounced. Repeat taps on it within the debounce
                // window are dropped, while the other buttons react to every tap.
                if (DebouncingUtils.isValid(v)) {
                    showContactSever()
                }
            }
            R.id.mCountryCode -> {
                showCountryCode(v)
            }
            // Both the code request and login check the phone number first, so an invalid number
            // shows a toast and sends nothing.
            R.id.btn_mobile_reg_code -> {
                if (checkMobile()) {
                    onVerify()
                }
            }
            R.id.txt_mobile_verify_next -> {
                if (checkMobile()) {
                    onLogIn()
                }
            }
        }
    }

    fun onLogIn() {
        // The order is policy agreement, then a non-empty code, then the network call. The number
        // was already checked in onClick.
        if (onPolicyAgree?.invoke() == false) {
            return
        }
        if (!checkAuthCode()) return
        onMobileLogin()
    }

    private fun checkAuthCode(): Boolean {
        // A null field counts as empty, so a missing view blocks login with the same toast as
        // blank input.
        val verificationCode = mAuthCode?.getTextString() ?: ""
        if (TextUtils.isEmpty(verificationCode)) {
            ToastView.toastInfo(mContext, Bo.languageContext().getString(R.string.bo_str_enter_verification_code_alert))
            return false
        }
        return true
    }

    private fun checkMobile(): Boolean {
        val phone = mobileTv?.getTextString() ?: ""
        // For China ("CN") the whole string must match the exact-mobile pattern. For example, a
        // number with a letter or a short number is rejected. Any other country passes if the
        // field is not empty.
        return if (mCurrentCountryCode.code == Locale.CHINA.country) {
            RegexUtils.isMobileExact(phone).also {
                if (!it) ToastView.toastInfo(mContext, mContext.getString(R.string.bo_str_illegal_phone_number_hint))
            }
        } else {
            if (phone.isEmpty()) {
                ToastView.toastInfo(mContext, mContext.getString(R.string.bo_str_illegal_phone_number_hint_1))
                false
            } else {
                true
            }
        }
    }


    private fun onMobileLogin() {
        val verificationCode = mAuthCode?.getTextString() ?: ""
        val phone = mobileTv?.getTextString() ?: ""
        // The channel value falls back to an empty string when JChannelUtil returns null, so "inv"
        // is always sent.
        post("/mobile").addParam("user", phone).addParam("code", verificationCode)
            .addParam("sms_area", mCurrentCountryCode.callingCode).addParam("inv", JChannelUtil.getChannel(mContext) ?: "")
            .asyncObj<AuthUser>(mContext, ModulesClazz(AuthUser::class.java)) { res ->
                res.success {
                    // Only a successful response ends the flow. Failure and cancel just toast, and
                    // the entered number and code stay in place for a retry.
                    onLogInUser(it)
                }
                res.failure {
                    ToastView.toastInfo(mContext, it.msg)
                }
                res.cancel {
                    ToastView.toastInfo(mContext, Bo.languageContext().getString(R.string.bo_str_network_intgerruption_and_check__hint))
                }
            }
    }

    private fun onLogInUser(response: AuthUser?) {
        // A null response takes the else branch, so it is logged as an ordinary login and still
        // saved and passed on as JSON. After that the hosting context is finished, which requires
        // mContext to be an Activity.
        if (response != null && response.isRegister) {
            AnalyticsEventUtil.getInstance().userId(response.userid ?: "")
            AnalyticsEventUtil.getInstance().gameSigIn()
        } else {
            AnalyticsEventUtil.getInstance().inLogin()
        }
        AuthInfo.saveLogInUser(response)
        Bo.userEvent().onLogInCallBack(GsonUtils.toJson(response))
        (mContext as Activity).finish()
    }

    /**
     * The "/sms" success body is parsed in onVerifyParse. The button stays clickable while the
     * request is in flight and is locked only once a parsed reply arrives.
     */
    private fun onVerify() {
        val phone = mobileTv?.getTextString() ?: ""
        post("/sms").addParam("user", phone)
            .addParam("type", "login")
            .addParam("sms_area", mCurrentCountryCode.callingCode)
            .asyncJsonString(mContext) { resultCall ->
                resultCall.successRaw {
                    try {
                        onVerifyParse(it)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ToastView.toastInfo(mContext, Bo.languageContext().getString(R.string.bo_str_network_connection_exception))
                    }
                }
                resultCall.failure {
                    ToastView.toastInfo(mContext, it.msg)
                }
                resultCall.cancel {
                    ToastView.toastInfo(mContext, mContext.getString(R.string.bo_str_network_connection_exception))
                }
            }
    }

    // Locks the resend button and counts down the wait time given by the response
    private fun onVerifyParse(response: String) {
        // A missing or non-integer "time" falls back to the resource default. A body of
        // {"time":60} starts a 60-unit countdown. A body that is not JSON throws here, before
        // the button is locked, and onVerify catches it.
        val time = JSONObject(response).optInt("time", Bo.getContext().resources.getInteger(R.integer.bo_base_waiting_time))
        // The button is locked before the countdown starts. Only onTheEnd or clear make it
        // clickable again.
        authCodeBtn?.isClickable = false
        startTimer(time.toLong())
    }

    private fun onWeb(title: String, url: String) {
        UserDealPanel(mContext, mParentView).setWebUrl(url).addToParent(mContentView)
    }

    private fun showContactSever() {
        // Leaves this panel for the separate service entry screen, passing only the context.
        PresentPackActivity.entryService(mContext)
    }

    private fun showCountryCode(v: View?) {
        CountryCodePanelPop(mContext).also {
            // The popup is as wide as the phone input frame, and its anchor height is twice the
            // frame height. A 48 px frame gives 96. If the frame is missing, both fall back to 0.
            it.popupWidth = mInputMobileFrame?.width ?: 0
            it.mCurrentCountryCode = mCurrentCountryCode
            it.anchorHeight = (mInputMobileFrame?.height ?: 0) * 2
            // The callback updates the shown calling code and the stored country together, so
            // later checks and requests use the newly picked one.
            it.callback = {
                tvCountryCode?.text = it.callingCode
                mCurrentCountryCode = it
            }
        }.let { panel ->
            XPopup.Builder(mContext).hasShadowBg(false).hasBlurBg(false).hasStatusBarShadow(true).hasNavigationBar(false).isDestroyOnDismiss(true).moveUpToKeyboard(false).popupPosition(PopupPosition.Right).asCustom(panel).show()
        }
    }

    private fun startTimer(time: Long) {
        // Listeners and duration are set again on each start, so a restart after onTheEnd counts
        // down the new time from the latest reply.
        mTimer.setTimerListener(this)
        mTimer.setEndTimerListener(this)
        mTimer.setDuration(time)
        mTimer.setIsCountDown(true)
        mTimer.startTimer()
    }

    private fun stopTimer() {
        mTimer.stopTimer()
    }

    /**
     * Resets the form for a fresh attempt. It stops any countdown and re-enables the code button,
     * then empties both fields. Emptying the fields also clears the next button's highlight
     * through the text watchers.
     */
    fun clear() {
        stopTimer()
        authCodeBtn?.isClickable = true
        mobileTv?.setText("")
        mAuthCode?.setText("")
    }

    /**
     * Called when the countdown ends. It unlocks the button and swaps the countdown text for the
     * resend label.
     */
    override fun onTheEnd() {
        authCodeBtn?.isClickable = true
        authCodeBtn?.setText(R.string.bo_str_reget)
    }

    override fun onTimer(counter: Long) {
        // Runs on each tick and puts the remaining count into the localized button text. For
        // example, a counter of 42 fills the string's placeholder with "42".
        authCodeBtn?.text = Bo.languageContext().getString(R.string.bo_str_reget_verification_code_count_down, counter.toString())
    }

    override fun removeAllFromParent() {
        super.removeAllFromParent()
        // Stopping after detach keeps the timer from firing onTimer or onTheEnd on views that are
        // no longer shown.
        stopTimer()
    }

    override fun removeFromParent() {
        super.removeFromParent()
        stopTimer()
    }
}

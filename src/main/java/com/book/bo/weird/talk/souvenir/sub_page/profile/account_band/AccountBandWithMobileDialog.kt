/*
 * Binds a mobile number to the account inside a dialog: the user picks a country, asks for an SMS
 * code, then submits the number with that code. The country panel writes mCurrentCountryCode,
 * which both the number check and the "/sms" request read. A successful "/sms" reply starts
 * mTimer, and its tick and end callbacks switch the code and bind buttons between locked and open.
 * A successful "/bind" reports true through isBindOver, clears that callback and dismisses. Any
 * dismissal stops the timer and reports false only if the callback is still set.
 */
package com.book.bo.weird.talk.souvenir.sub_page.profile.account_band

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.RegexUtils
import com.book.bo.weird.talk.R
import com.book.bo.weird.talk.aid.KKUtil
import com.book.bo.weird.talk.aid.calling_code.CountryCodePanelPop
import com.book.bo.weird.talk.aid.calling_code.CountryCodingV2
import com.book.bo.weird.talk.bo.Bo
import com.book.bo.weird.talk.ground.utils.ToastView
import com.book.bo.weird.talk.ground.utils.hideSysUI
import com.book.bo.weird.talk.ground.utils.timer.EndTimerListener
import com.book.bo.weird.talk.ground.utils.timer.ITimerListener
import com.book.bo.weird.talk.ground.utils.timer.TimerDelegate
import com.book.bo.weird.talk.ground.views.EditTextWithDelete
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.successRaw
import com.example.game.network.ext.post
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupPosition

import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

/**
 * 绑定手机号码pop
 */
class AccountBandWithMobileDialog : DialogFragment(), ITimerListener, EndTimerListener {
    /**
     * Runs on every dismissal, including the one after a successful bind, which has already
     * cleared isBindOver, so false reaches the caller only when the dialog closes without a bind.
     * requireActivity throws if the fragment is detached, hence the try. Stopping the timer keeps
     * ticks from writing to views after close.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        try {
            requireActivity().hideSysUI()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        stopTimer()
        isBindOver?.invoke(false)
    }

    /**
     * Applies the theme once the dialog window exists; the window may be null and is passed as is.
     */
    override fun onStart() {
        super.onStart()
        DialogHelper.setDialogTheme(dialog?.window)
    }


    /**
     * Set by the caller after newInstance: it receives true after a successful bind and false when
     * the dialog is closed otherwise.
     */
    var isBindOver: ((Boolean) -> Unit)? = null

    /**
     * A single timer for the dialog's life; startTimer reconfigures it for each code request.
     */
    private var mTimer = TimerDelegate.newInstance()
    /**
     * Its code is compared with Locale.CHINA.country ("CN") and sent as sms_area, while its
     * callingCode is what the label shows.
     */
    private var mCurrentCountryCode: CountryCodingV2 = KKUtil.createCurrentCountryCode()

    private var mobileBanding: Button? = null
    private var mobileTvInputFrame: View? = null
    private var mCountryCode: TextView? = null
    private var mobileTvInput: EditTextWithDelete? = null

    private var mAuthCode: TextView? = null
    private var mAuthCodeInput: EditTextWithDelete? = null

    private var mType = ""

    /**
     * For CN the number must match RegexUtils' exact mainland format; for other regions it only
     * needs to be non-empty. Example: "12345" fails with a toast under CN but passes under any
     * other region. A missing input view counts as empty.
     */
    private fun checkMobile(): Boolean {
        val mobile = mobileTvInput?.getTextString() ?: ""
        if (mCurrentCountryCode.code == Locale.CHINA.country) {
            val ret = RegexUtils.isMobileExact(mobile)
            if (!ret) {
                ToastView.toastInfo(Bo.context, Bo.languageContext().getString(R.string.bo_str_illegal_phone_number_hint))
            }
            return ret
        } else if (mobile.isEmpty()) {
            ToastView.toastInfo(Bo.context, Bo.languageContext().getString(R.string.bo_str_illegal_phone_number_hint_1))
            return false
        }
        return true
    }

    /**
     * Sends only the number and code, without the region, and does not call checkMobile; it relies
     * on the bind button's enabled and clickable state set elsewhere in this class.
     */
    private fun onBanding() {
        val mobile = mobileTvInput?.getTextString() ?: ""
        val code = mAuthCodeInput?.getTextString() ?: ""

        "/bind".post()
            .addParam("user", mobile)
            .addParam("code", code)
            .asyncJsonString(requireActivity(), true) {
                successRaw {
                    ToastView.toastInfo(Bo.context, Bo.languageContext().getString(R.string.bo_str_binding_success_hint))
                    isBindOver?.invoke(true)
                    // Reported once: the dismissal below must not report a failed bind after it.
                    isBindOver = null
                    dismiss()
                }
                // On failure the server message is shown and the dialog stays open for another
                // try.
                failure {
                    ToastView.toastInfo(Bo.context, it.msg)
                }
                cancel {
                    ToastView.toastInfo(Bo.context, Bo.languageContext().getString(R.string.bo_str_network_connection_exception))
                }
            }
    }

    /**
     * Sends the typed number, the fixed type "bind" and the selected region code.
     */
    private fun onVerify() {
        val mobile = mobileTvInput?.getTextString() ?: ""

        "/sms".post()
            .addParam("user", mobile)
            .addParam("type", "bind")
            .addParam("sms_area", mCurrentCountryCode.code)
            .asyncJsonString(
                requireActivity(),
            ) {
                successRaw { s ->
                    try {
                        // A reply that fails to parse is caught here and shown as a network error,
                        // leaving the buttons unchanged.
                        onVerifyParse(s)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ToastView.toastInfo(Bo.context, Bo.languageContext().getString(R.string.bo_str_network_connection_exception))
                    }
                }
                failure {
                    ToastView.toastInfo(Bo.context, it.msg)
                }
                cancel {
                    ToastView.toastInfo(Bo.context, Bo.languageContext().getString(R.string.bo_str_network_connection_exception))
                }
            }
    }

    @Throws(JSONException::class)
    private fun onVerifyParse(s: String) {
        // Parsed first, so a malformed body throws before the code button is locked.
        val data = JSONObject(s)
        mAuthCode?.isClickable = false
        mobileBanding?.isClickable = true

        // optInt and optString do not throw: a missing "time" gives 0 and a missing "type" gives
        // "". Example: {"time":60} starts a countdown from 60.
        val time = data.optInt("time")
        mType = data.optString("type")
        startTimer(time.toLong())
    }

    private fun showCountryCode() {
        // The popup takes the width of the number input frame, or 0 if that view is absent, and
        // opens with the current country preselected.
        val pop = CountryCodePanelPop(requireContext())
        pop.popupWidth = mobileTvInputFrame?.width ?: 0
        pop.mCurrentCountryCode = mCurrentCountryCode
        // Updating both label and state here means the next number check and "/sms" request use
        // the chosen region.
        pop.setCallback { countryCode ->
            mCountryCode?.text = countryCode.callingCode
            mCurrentCountryCode = countryCode
        }
        XPopup.Builder(requireContext())
            .hasShadowBg(false)
            .hasBlurBg(false)
            .hasStatusBarShadow(true)
            .hasNavigationBar(false)
            .isDestroyOnDismiss(true)
            .moveUpToKeyboard(false)
            .popupPosition(PopupPosition.Right)
            .asCustom(pop)
            .show()
    }

    /**
     * Listeners are set before starting so that this dialog receives every tick and the end event.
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

    override fun onTimer(counter: Long) {
        // Each tick writes the remaining count into the code button's label.
        mAuthCode?.text = Bo.languageContext().getString(R.string.bo_str_reget_verification_code_count_down, "$counter")
    }

    /**
     * Reverses the lock set in onVerifyParse: the code button can be pressed again and the bind
     * button stops accepting clicks until a new code is requested.
     */
    override fun onTheEnd() {
        mAuthCode?.isClickable = true
        mobileBanding?.isClickable = false
        mAuthCode?.setText(R.string.bo_str_reget)
    }

    companion object {
        /**
         * The arguments bundle stays empty; nothing in this class reads it.
         */
        fun newInstance(): AccountBandWithMobileDialog {
            val args = Bundle()
            val fragment = AccountBandWithMobileDialog()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set here, before the dialog is created.
        setStyle(STYLE_NO_TITLE, R.style.Account_Band_With_Mobile_Dialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.bo_july_account_band_with_mobile_pop, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mobileBanding = view.findViewById(R.id.btn_mobile_banding)
        mobileTvInputFrame = view.findViewById(R.id.mInputMobileFrame)
        mCountryCode = view.findViewById(R.id.tvCountryCode)

        mAuthCode = view.findViewById(R.id.btn_mobile_reg_code)
        mAuthCodeInput = view.findViewById(R.id.edt_mobile_reg_et)
        mobileTvInput = view.findViewById(R.id.mobileTv)

        // Only clicks that land on the root view itself close the dialog.
        view.setOnClickListener {
            dismiss()
        }

        mCountryCode?.text = mCurrentCountryCode.callingCode
        mCountryCode?.setOnClickListener {
            // DebouncingUtils.isValid drops rapid repeat clicks on the same view; the code and
            // bind listeners below use the same filter.
            if (DebouncingUtils.isValid(it)) {
                showCountryCode()
            }
        }
        mAuthCode?.setOnClickListener {
            if (DebouncingUtils.isValid(it)) {
                if (checkMobile()) {
                    onVerify()
                }
            }
        }
        mobileBanding?.setOnClickListener {
            if (DebouncingUtils.isValid(it)) {
                onBanding()
            }
        }
        // Both watchers apply the same rule: bind is enabled only when number and code are both
        // non-empty. Enabled state is separate from the clickable flag that the timer toggles.
        mobileTvInput?.getEditor()?.setOnAfterTextChanged {
            val mobile = mobileTvInput?.getTextString() ?: ""
            val code = mAuthCodeInput?.getTextString() ?: ""

            mobileBanding?.isEnabled = mobile.isNotEmpty() && code.isNotEmpty()
        }
        mAuthCodeInput?.getEditor()?.setOnAfterTextChanged {
            val mobile = mobileTvInput?.getTextString() ?: ""
            val code = mAuthCodeInput?.getTextString() ?: ""

            mobileBanding?.isEnabled = mobile.isNotEmpty() && code.isNotEmpty()
        }
    }
}

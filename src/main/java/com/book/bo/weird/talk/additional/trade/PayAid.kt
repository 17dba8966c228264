/*
 * Runs a payment flow: toPay stores the PayParam, then either opens a custom conversion page or
 * posts it to /pay, whose JSON reply is routed by its mode to a native pay screen, an in-app web
 * page or an external browser. Screens are started through one ActivityResultLauncher registered
 * lazily on the caller's activity, and its result reaches the OnPayListener as onResult or
 * onVanish. The listener, param, order and launcher live on one shared instance, so
 * setPayResultListener should come before toPay, and onDestroy clears order state and unregisters
 * the launcher. getPayListChannel separately fetches channels for an amount.
 */
package com.book.bo.weird.talk.additional.trade

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity

import com.blankj.utilcode.util.GsonUtils
import com.book.bo.weird.talk.R
import com.book.bo.weird.talk.additional.extra.ByAndroidPayingActivity
import com.book.bo.weird.talk.additional.trade.model.PayBeanList
import com.book.bo.weird.talk.additional.trade.ui.PayWebViewActivityPanel
import com.book.bo.weird.talk.bo.Bo
import com.book.bo.weird.talk.ground.bo_shape.deal_param.PayParam
import com.book.bo.weird.talk.ground.pay.OnPayListener
import com.book.bo.weird.talk.ground.pay.PayAidDefine
import com.book.bo.weird.talk.ground.utils.ToastView
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.callback.successRaw
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.getReq
import com.example.game.network.ext.post

import org.json.JSONObject

class PayAid private constructor():PayAidDefine<PayBeanList>{

    companion object {
        @JvmStatic
        fun getInstance(): PayAid {
            // Creates the instance on the first call and returns that same one afterwards.
            if (mPayHelper!=null) {
                return mPayHelper!!
            }
            mPayHelper = PayAid()
            return mPayHelper!!
        }

        /**
         * Property form of getInstance, whose getter Java sees as instance().
         */
        @get:JvmName("instance") val instance: PayAid get() = getInstance()

        /**
         * Also the key under which the result launcher is registered in the activity's registry.
         */
        private const val TAG = "PayingViewHolderPayHelper"
        /**
         * Extra name under which PayingContract stores the raw activity result code.
         */
        private const val PAYING_CONTRACT_RESULT_CODE = "PayIngContactResultCode"

        private var mPayHelper: PayAid? = null
    }

    private var mPayResultListener: OnPayListener? = null
    /**
     * Created by the first onPayResulting call and kept until onDestroy, and a launch made while
     * it is null is skipped.
     */
    private var mPayLauncher: ActivityResultLauncher<Intent>? = null

    /**
     * Set by toPay: its payType picks the path and its map becomes the request parameters.
     */
    private var mParam: PayParam? = null

    /**
     * Parsed /pay reply, and onParsePay does nothing while it is null.
     */
    private var payingToOrder:JSONObject?= null

    /**
     * 一级内部支付回调 触发标识
     */
    private fun checkLevel1(payMode:String):Boolean = arrayOf("zfypay","alipay","miniprogram","heepay").find { it == payMode } != null

    /**
     * 一级内部支付下单 解析跳转
     */
    private fun entryAndroidPay(mContext: Context,dataJson:String){
        // Registers the launcher first, because the launch below is skipped while it is still
        // null.
        onPayResulting(mContext)
        // Packs payType and the whole order JSON into one JSON string for the native screen, and a
        // missing param gives an empty payType.
        val json = HashMap<String,String>().also {
            it["payType"] = mParam?.payType ?: ""
            it["dataJson"] = dataJson
        }
        mPayLauncher?.launch(ByAndroidPayingActivity.createIntent(mContext, GsonUtils.toJson(json)))
    }

    /**
     * 自定义支付 跳转
     */
    private fun onCustomPay(mContext: Context){
        onPayResulting(mContext)
        val launcher = mPayLauncher ?: return

        // Builds a GET URL with every PayParam field as a query parameter, then opens it in the
        // web pay screen with an empty referer and payType custom.
        val dataURL = getReq("/conversion?/conversion.html")
            .addParams(mParam?.toMap())
            .toUrlString()
        launcher.launch(
            PayWebViewActivityPanel.createIntent(mContext,"", "custom",  dataURL, false)
        )
    }

    /**
     * 下单 解析跳转
     */
    private fun onParsePay(mContext: Context){
        if (payingToOrder == null)
            return
        // Hides the loading dialog that onPay opened, whatever branch follows.
        mPayResultListener?.onShowDialog(false)
        // For yxpay a parsed reply alone counts as success, and no screen opens.
        if ("yxpay" == mParam?.payType) {
            mPayResultListener?.onResult(true,Bo.languageContext().getString(R.string.bo_str_pay_success_hint))
            return
        }

        // Missing keys become empty strings, so an unknown or empty mode matches no branch below
        // and nothing further happens.
        val mode = payingToOrder?.optString("mode", "") ?: ""
        val orderUrl = payingToOrder?.optString("url", "") ?: ""
        val referer = payingToOrder?.optString("referer", "") ?: ""

        // The modes zfypay, alipay, miniprogram and heepay go to the native pay screen with the
        // full order JSON.
        if (checkLevel1(mode)) {
            entryAndroidPay(mContext,payingToOrder.toString())
            return
        }
        // webview opens orderUrl in the app with its referer, and the outcome comes back through
        // the launcher.
        if ("webview" == mode) {
            onPayResulting(mContext)
            mPayLauncher?.launch(PayWebViewActivityPanel.createIntent(mContext, referer, mParam?.payType ?: "", orderUrl, false))
        } else if ("browser" == mode) {
            val uri = Uri.parse(orderUrl)
            val intent = Intent(Intent.ACTION_VIEW, uri)

            // resolveActivity is null when no app can view the URI, so a retry toast is shown
            // instead of calling startActivity.
            if (intent.resolveActivity(mContext.packageManager) != null) {
                mContext.startActivity(intent)
            } else {
                ToastView.toastInfo(Bo.getContext(), Bo.languageContext().getString(R.string.bo_str_url_error_and_retry_hint))
            }
        }
    }

    /**
     * 支付下单
     */
    private fun onPay(mContext: Context){
        // The dialog stays up until the request completes.
        mPayResultListener?.onShowDialog(true)
        post("/pay")
            .addParams(mParam?.toMap())
            .asyncJsonString { res ->
                res.successRaw { response ->
                    try {
                        // JSONObject throws on a reply that is not a JSON object, and that is
                        // reported as a data-exception failure.
                        payingToOrder = JSONObject(response)
                        onParsePay(mContext)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        mPayResultListener?.onResult(false, mContext.getString(R.string.bo_data_exception))
                    }
                }
                res.failure {
                    mPayResultListener?.onShowDialog(false)
                    ToastView.toastInfo(mContext, it.msg)
                }
                // A cancelled request is reported as a network connection problem.
                res.cancel {
                    mPayResultListener?.onShowDialog(false)
                    ToastView.toastInfo(mContext, mContext.getString(R.string.bo_str_network_connection_exception))
                }
            }
    }

    /**
     * 支付返回结果
     */
    private fun onPayResulting(mContext: Context){
        // The cast throws unless the context is an AppCompatActivity.
        val context = mContext as AppCompatActivity

        // Registers only once, and later calls reuse the first activity's launcher. A launcher
        // registered this way with no LifecycleOwner stays until unregister is called, which
        // onDestroy does.
        if (mPayLauncher == null) {
            mPayLauncher = context.activityResultRegistry.register(TAG,
                PayingContract()
            ) { mIntent: Intent ->
                val isSuccess = mIntent.getBooleanExtra("PayWebViewResult", false)
                //回退
                val back = mIntent.getBooleanExtra("PAY_WEB_VIEW_BACK", false)
                // Backing out of the pay screen reports onVanish, not a failure.
                if (back) {
                    mPayResultListener?.onVanish()
                    return@register
                }

                // Success comes only from the PayWebViewResult extra, and the stored result code
                // is not read. For example, an empty intent from PayingContract gives
                // onResult(false, fail hint).
                mPayResultListener?.onResult(isSuccess,
                    mContext.getString(if (isSuccess) R.string.bo_str_pay_success_hint else R.string.bo_str_pay_fail_hint)
                )
            }
        }
    }

    /**
     * Posts the money amount to /payments and passes the decoded PayBeanList, or the error code
     * and message, to the callbacks.
     */
    override fun getPayListChannel(
        mParam: PayParam?,
        mISuccess: (PayBeanList) -> Unit,
        mIError: (Int, String) -> Unit
    ) {
        post("/payments")
            .addParam("money",mParam?.money ?: "")
            .asyncObj(ModulesClazz(PayBeanList::class.java)){ res ->
                res.success {
                    mISuccess(it)
                }
                res.failure {
                    mIError(it.code,it.msg)
                }
                res.cancel {
                    // A cancel is reported as code -1 with an empty message.
                    mIError(-1,"")
                }
            }
    }

    override fun getPayResultListener(): OnPayListener? = mPayResultListener

    /**
     * Does nothing, because setup happens lazily in onPayResulting.
     */
    override fun init(activity: Activity) {

    }

    override val isImmediacyToPay: Boolean = false

    /**
     * Clears the param, the order and the launcher but keeps the listener, so it stays set for the
     * next flow.
     */
    override fun onDestroy() {
        mParam = null
        payingToOrder = null
        // Unregisters before nulling, so the next flow registers a fresh launcher on the current
        // activity.
        mPayLauncher?.unregister()
        mPayLauncher = null
    }

    override fun onPayIngVersion(mVersion: Int) {

    }

    override fun queryHistoryOrder(activity: Activity, ignoredConsumed: Boolean) {

    }

    override fun setPayResultListener(payResultListener: OnPayListener?) {
        mPayResultListener = payResultListener
    }

    /**
     * A null param aborts the call, and a null context still stores the param but starts nothing.
     */
    override fun toPay(mContext: Context?, mParam: PayParam?) {
        if (mParam == null)
            return
        this.mParam = mParam
        // custom skips the /pay request and opens the conversion page directly.
        if ("custom" == this.mParam?.payType) {
            if (mContext != null)
                onCustomPay(mContext)
            return
        }
        if (mContext != null)
            onPay(mContext)
    }

    /**
     * Passes the input intent through as is, and on return yields the result intent, or an empty
     * one if none came back, with the result code added under PAYING_CONTRACT_RESULT_CODE.
     */
    class PayingContract: ActivityResultContract<Intent, Intent>() {

        override fun createIntent(context: Context, input: Intent): Intent = input

        override fun parseResult(resultCode: Int, intent: Intent?): Intent {
            val mResult = intent ?: Intent()
            mResult.putExtra(PAYING_CONTRACT_RESULT_CODE, resultCode)
            return mResult
        }
    }
}

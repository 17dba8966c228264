/*
 * Takes a JSON string passed in the "data" extra, reads a payment type and a nested "dataJson"
 * object, and branches on that object's "mode" field. createIntent builds the launch intent,
 * onCreate hands the extra to parseData, and any exception thrown while parsing ends the page
 * through onResult(false). A mode that matches no branch finishes the page without setting a
 * result. A result coming back from an activity launched here is passed on to the caller unchanged
 * in onActivityResult.
 */
package com.book.bo.weird.talk.additional.extra

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.book.bo.weird.talk.ground.ui_ground.activity.StartsActivity

import org.json.JSONObject

class ByAndroidPayingActivity : StartsActivity() {

    /**
     * Filled from "payType" in parseData; optString leaves it "" when the key is absent.
     */
    private var mPayType = ""

    companion object {
        private const val TAG = "ByAndroidPayingActivity"
        @JvmStatic
        fun createIntent(
            context: Context,
            string: String
        ): Intent {
            return Intent(
                context, ByAndroidPayingActivity::class.java
            ).apply {
                putExtra("data", string)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing extra becomes "", which JSONObject rejects, so the catch below runs and the
        // caller receives PayWebViewResult=false.
        val extra = intent.getStringExtra("data")
        try {
            parseData(extra ?: "")
        } catch (e: Exception) {
            e.printStackTrace()
            onResult(false)
        }
    }

    /**
     * Throws on invalid outer JSON, a missing "dataJson", or, in the zfypay branch, an "info"
     * value that is not JSON; onCreate catches all of these.
     */
    private fun parseData(parameter: String) {
        val json = JSONObject(parameter)
        mPayType = json.optString("payType")
        // PayAid sends dataJson as a JSON string; unlike the optString calls, which give "" for
        // absent keys, getString throws when "dataJson" is missing.
        val dataJson = JSONObject(json.getString("dataJson"))
        // A missing "mode" reads as "", matches no branch and reaches else.
        when (dataJson.optString("mode") ?: "") {
            "zfypay" -> {
                val signature = dataJson.optString("signature") // 签名信息
                val order = dataJson.optString("order") // 充值链接
                val info = dataJson.optString("info") // 参数信息
                // "info" is itself a JSON string nested inside dataJson; if it is absent,
                // JSONObject("") throws.
                val infoJson = JSONObject(info)

                val appId = infoJson.optString("appid")
                val clientIp = infoJson.optString("clientIp")
                val subject = infoJson.optString("subject")
                // optInt yields 0 when "amount" is missing or not numeric.
                val amount = infoJson.optInt("amount")
                val body = infoJson.optString("body")
                val notifyUrl = infoJson.optString("notifyUrl")
                val appInfo = infoJson.optString("appinfo")
                val payChannelId = infoJson.optString("payChannelId")
                val version = infoJson.optString("version")

            }

            "alipay" -> {
                val orderInfo = dataJson.optString("orderInfo")
                doAlipay(pay_param = orderInfo)
            }

            "miniprogram" -> {

            }
            "heepay" -> {
                val tdUserId = dataJson.optString("tokenId")
                val agentBillId = dataJson.optString("agentId")
                val billNo = dataJson.optString("order")

                // Field mapping: "tokenId" goes to setTokenID, "agentId" to setAgentId and "order"
                // to setBillNo.
                val info = PaymentInfo()
                info.setTokenID(tdUserId)
                info.setAgentId(agentBillId)
                info.setBillNo(billNo)

                startHeePayServiceJar(info)
            }
            else -> {
                // No setResult call here, so the caller receives RESULT_CANCELED with no data.
                finish()
            }
        }
    }

    private fun startHeePayServiceJar(mPaymentInfo: PaymentInfo) {



    }

    /**
     * Whatever the request or result code, the caller gets RESULT_OK together with the returned
     * data, which may be null, and this page closes.
     */
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    private fun doAlipay(pay_param: String) {

    }

    /**
     * Reached only with false, from the parse failure in onCreate; the boolean travels under
     * "PayWebViewResult".
     */
    private fun onResult(flag: Boolean) {
        val intent = Intent()
        intent.putExtra("PayWebViewResult", flag)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}

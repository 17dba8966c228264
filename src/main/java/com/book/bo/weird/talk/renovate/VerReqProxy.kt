/*
 * Shows an update prompt on the current top activity when the logged-in user's record has a higher
 * version number than the one stored in a string resource. getInstance lazily creates a single
 * shared instance. showDialog returns silently when there is no activity, no user or a non-numeric
 * bundled version. When the user's force flag is 1, the dialog cannot be dismissed and has no
 * cancel button.
 */
package com.book.bo.weird.talk.renovate

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.blankj.utilcode.util.ActivityUtils
import com.book.bo.weird.talk.R
import com.book.bo.weird.talk.ground.bo_shape.AuthInfo
import com.book.bo.weird.talk.ground.utils.AppInfo
import com.book.bo.weird.talk.ground.utils.ToastView
import com.lxj.xpopup.XPopup

class VerReqProxy private constructor() {
    companion object {
        private var mInstance: VerReqProxy? = null

        @JvmStatic
        fun getInstance(): VerReqProxy {
            mInstance?.let { return it }
            return VerReqProxy().also {
                mInstance = it
            }
        }
    }

    fun showDialog() {
        val act = ActivityUtils.getTopActivity() ?: return
        val user = AuthInfo.getLogInUser() ?: return
        val bundledVersionText = act.getString(R.string.bo_july_sdk_update_num)
        if (!TextUtils.isDigitsOnly(bundledVersionText)) return
        val bundledVersion = bundledVersionText.toInt()
        // Only a strictly newer version prompts: bundled 12 with user.version 13 shows the dialog,
        // while 12 or lower returns.
        if (user.version <= bundledVersion) return
        // force 1 gives false here, which blocks dismissal by back and by outside taps, and also
        // hides cancel further down.
        val isDismissOnTouchOutside = user.force != 1

        val downloadUrl = user.download
        val versionCurrent = AppInfo.getAppVersionName(act)
        val versionNew = user.edition
        //实现效果：如果是强制更新的版本时，点击返回键和点空白处都不会消失
        val popup = XPopup.Builder(act)
            .dismissOnBackPressed(isDismissOnTouchOutside)
            .dismissOnTouchOutside(isDismissOnTouchOutside)
            .asConfirm(act.getString(R.string.bo_str_app_update),
                act.getString(R.string.bo_str_app_update_message, versionCurrent, versionNew)
            ) {
                val intent = Intent().apply {
                    action = Intent.ACTION_VIEW
                    // A null address leaves the intent without data.
                    data = if (downloadUrl != null) Uri.parse(downloadUrl) else null
                }
                // With no download address nothing can open the intent.
                try {
                    act.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    // Reached when no installed activity handles the ACTION_VIEW intent; the
                    // dialog is not reopened.
                    ToastView.toastInfo(act, act.getString(R.string.bo_str_url_error_and_retry_hint))
                }
            }.setConfirmText(act.getString(R.string.bo_str_immediately_update))
            .setCancelText(act.getString(R.string.bo_str_not_update))
        // 强制更新的版本,不显示取消按钮
        popup.isHideCancel = !isDismissOnTouchOutside
        popup.show()
    }
}

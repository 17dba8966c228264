/*
 * Launches external chat apps, or shows a toast when the app is not installed. onJumpToWechat
 * opens a named launcher activity inside the package from weiChatPackage and records the given id
 * in the shared mWechatId field. The other two methods start the package's default launch intent.
 */
package com.book.bo.weird.talk.aid

import android.content.ComponentName
import android.content.Intent
import com.blankj.utilcode.util.AppUtils
import com.book.bo.weird.talk.R
import com.book.bo.weird.talk.bo.Bo
import com.book.bo.weird.talk.ground.utils.ToastView

object JumpToThirdApp {

    /**
     * Resolved when the object is first touched, so Bo.context must already be set by then.
     */
    private val weiChatPackage: String = Bo.context.getString(R.string.bo_service_wechat_package)

    /**
     * Shared, mutable state. It is written only by onJumpToWechat after a successful start call.
     */
    var mWechatId = ""

    //微信 打开对话框
    fun onJumpToWechat(mWechatId: String) {
        if (AppUtils.isAppInstalled(weiChatPackage)) {
            // An explicit component, the package name plus ".ui.LauncherUI", is used rather than
            // the package's default launch intent.
            Bo.context.startActivity(
                Intent(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setComponent(
                        ComponentName(
                            weiChatPackage,
                            "$weiChatPackage.ui.LauncherUI"
                        )
                    )
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            )
            // The parameter shadows the field, so the object name is needed to assign the field.
            JumpToThirdApp.mWechatId = mWechatId
        } else {
            ToastView.toastInfo(Bo.context, Bo.languageContext().getString(R.string.bo_no_wei_chat_app))
        }
    }


    //微信 启动应用
    fun onJumpToWechatAdd(mWechatId: String) {

        if (AppUtils.isAppInstalled(weiChatPackage)) {

            // getLaunchIntentForPackage returns null if the package has no launcher entry. The
            // flags are set only on a non-null intent.
            val intent = Bo.context.packageManager.getLaunchIntentForPackage(weiChatPackage)?.let {
                it.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                it
            }

            Bo.context.startActivity(intent)

        } else {
            ToastView.toastInfo(Bo.context, Bo.languageContext().getString(R.string.bo_no_wei_chat_app))
        }
    }

    //LINE 启动应用
    fun onJumpToLineAdd(mLineId: String) {
        // The package name is hardcoded here, unlike weiChatPackage, which comes from a string
        // resource.
        if (AppUtils.isAppInstalled("jp.naver.line.android")) {
            Bo.context.startActivity(Bo.context.packageManager.getLaunchIntentForPackage("jp.naver.line.android")?.let {
                it.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                it
            })
        } else {
            ToastView.toastInfo(Bo.context, Bo.languageContext().getString(R.string.bo_no_line_app))
        }
    }
}

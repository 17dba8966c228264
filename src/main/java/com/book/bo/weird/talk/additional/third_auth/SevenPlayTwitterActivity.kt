/*
 * On first creation, starts the Twitter authorization through SevenPlayTwitterManager and passes
 * it a callback that closes this activity. Every activity result is forwarded to that manager,
 * which ends the flow by calling close. When close carries a message, the message is shown as a
 * toast in the SDK's language before the activity finishes.
 */
package com.book.bo.weird.talk.additional.third_auth

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.book.bo.weird.talk.R
import com.book.bo.weird.talk.bo.Bo
import com.book.bo.weird.talk.ground.ui_ground.activity.StartsActivity
import com.book.bo.weird.talk.ground.utils.ToastView

/**
 * Hosts the Twitter authorization: starts it once and hands the activity results to
 * SevenPlayTwitterManager, which reports the account; closes when the authorization ends.
 */
class SevenPlayTwitterActivity : StartsActivity() {

    companion object {
        /**
         * Starts from the caller's own activity, so the new screen joins the caller's task.
         */
        fun entry(activity: Activity) {
            activity.startActivity(Intent(activity, SevenPlayTwitterActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the pending result still arrives through onActivityResult.
        if (savedInstanceState != null) return
        // The authorization is started only when there is no saved state, so a recreated activity
        // does not open a second authorization flow.
        SevenPlayTwitterManager.getInstance().authTwitter(this, object : SevenPlayTwitterManager.AuthTwitterPageCallback {
            override fun close(msg: String?) {
                // A null msg is a success; any other is a failure, shown with its message.
                if (msg != null) {
                    // The toast text is the localized failure string, then a colon, then the
                    // message, e.g. "<failure text>:denied".
                    ToastView.toastInfo(Bo.getContext(), Bo.languageContext().getString(R.string.bo_login_auth_failure) + ":" + msg)
                }
                finish()
            }
        })
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result goes to the manager, whatever its request code; this activity keeps nothing
        // from it.
        SevenPlayTwitterManager.getInstance().onActivityResult(requestCode, resultCode, data)
    }
}

/*
 * Shows a full-screen agreement prompt whose text combines configured protocol text with a
 * localized message. In that text, the embedded phrase links to the policy page. Agree and decline
 * both record the choice in isAgree and close all panels, and callers read it afterwards through
 * isAgree().
 */
package com.book.bo.weird.talk.identify.view_panel

import android.content.Context
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import com.book.bo.weird.talk.R
import com.book.bo.weird.talk.bo.Bo
import com.book.bo.weird.talk.ground.bo_keel.BoPath
import com.book.bo.weird.talk.ground.utils.JssSpannableString
import com.book.bo.weird.talk.ground.views.abs_view_panel.AbsViewPanel
import com.book.bo.weird.talk.web.view_holder.UserDealPanel

class IdentifyTipsHolder(context: Context, mParentView: ViewGroup) :
    AbsViewPanel(context, mParentView), View.OnClickListener {

    override fun getLayoutId(): Int {
        return R.layout.bo_identify_tips_holder
    }

    override fun initView() {
        val ids = intArrayOf(R.id.btn_agree, R.id.btn_nu_agree)
        for (id in ids) {
            mContentView?.findViewById<View>(id)?.setOnClickListener(this)
        }

        val textView = mContentView?.findViewById<TextView>(R.id.tv_message_content)
        // LinkMovementMethod is required for the clickable span set below to receive taps.
        textView?.movementMethod = LinkMovementMethod.getInstance()

        // The protocol text comes from the configurator's gameApiUrl, and null yields an empty
        // prefix. Literal backslash-n sequences are turned into real line breaks.
        val gameShape = Bo.getConfigurator().gameApiUrl
        var proto = gameShape?.protocol ?: ""
        if (proto.isNotEmpty()) {
            proto = proto.replace("\\n", "\n")
        }
        val context = Bo.languageContext()
        val where = context.getString(R.string.bo_login_tip_2)
        val content = context.getString(R.string.bo_str_login_alert_dialog_content, where)
        // Bolds the first occurrence of the message, then colours the first occurrence of the
        // embedded phrase and makes it open the policy page.
        textView?.text = JssSpannableString(context, proto + content)
            .first(content)
            .bold()
            .first(where)
            .textColor(R.color.bo_cs_line)
            .onClick(textView, R.color.bo_cs_line) {
                onPolicy()
            }
    }

    /**
     * Stays false unless the agree button is pressed.
     */
    private var isAgree: Boolean = false

    fun setAgree(isAgree: Boolean) {
        this.isAgree = isAgree
    }

    fun isAgree(): Boolean {
        return isAgree
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().also {
            it.height = ViewGroup.LayoutParams.MATCH_PARENT
            it.width = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // The choice is stored before removeAllFromParent so it is already set when the panels
            // close.
            R.id.btn_agree -> {
                isAgree = true
                removeAllFromParent()
            }
            R.id.btn_nu_agree -> {
                isAgree = false
                removeAllFromParent()
            }
        }
    }

    private fun onPolicy() {
        // Same policy page as the reset panel, using the current locale as the language and
        // stacked on this content view.
        val map = mapOf("language" to Bo.locale().toString())
        UserDealPanel(mContext, mParentView).setWebUrl(BoPath.policyIdeal(map)).addToParent(mContentView)
    }

}

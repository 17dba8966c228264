/*
 * Header placed above the profile list: it inflates its own layout and binds avatar, background,
 * notification icon, balance, nick and uid from a UserProfileBean. A count badge is bound to the
 * notification frame whenever messageNum is positive. Notification taps call the mIntoSysMsg
 * callback set by the owner, and the switch-account button clears user state and finishes the
 * hosting activity.
 */
package com.book.bo.weird.talk.souvenir.sub_page.profile

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.ActivityUtils
import com.book.bo.weird.talk.R
import com.book.bo.weird.talk.bo.Bo
import com.book.bo.weird.talk.ground.utils.netUrl
import com.book.bo.weird.talk.ground.utils.JssSpannableString
import com.book.bo.weird.talk.ground.views.badge_view.Badge
import com.book.bo.weird.talk.ground.views.badge_view.QBadgeView

@SuppressLint("SetTextI18n")
class ProfileHeaderView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attr, defStyleAttr) {

    /**
     * Assigned by the owning fragment; while null, notification taps do nothing.
     */
    var mIntoSysMsg: (() -> Unit)? = null

    /**
     * 头像
     */
    private val mUserAvatar: ImageView
    /**
     * 钱
     */
    private val mInfoWage: TextView
    /**
     * 姓名(昵称)
     */
    private val mInfoUserName: TextView
    /**
     * ID(账号)
     */
    private val mInfoUserAccount: TextView
    /**
     * 系统通知
     */
    private val mNotify: ImageView
    /**
     * Badge from the previous update, kept so the next update can hide it before possibly binding
     * a new one.
     */
    private var mBadge: Badge? = null
    private val mProfileBag: ImageView
    /**
     * 切换账号
     */
    private val mAccountSwitch: TextView
    /**
     * Last profile passed to updateProfile; missing fields fall back to empty strings or "0.00".
     */
    private var mProfileBean: UserProfileBean? = null

    init {
        inflate(context, R.layout.bo_july_profile_header_view, this)
        mUserAvatar = findViewById(R.id.mUserAvatar)
        mInfoWage = findViewById(R.id.mInfoWage)
        mInfoUserName = findViewById(R.id.mInfoUserName)
        mInfoUserAccount = findViewById(R.id.mInfoUserAccount)
        mNotify = findViewById(R.id.mNotify)
        mProfileBag = findViewById(R.id.mProfileBag)
        mAccountSwitch = findViewById(R.id.mAccountSwitch)

        // The lambda reads mIntoSysMsg at click time, so the callback may be assigned after
        // construction.
        mNotify.setOnClickListener { mIntoSysMsg?.invoke() }
        mAccountSwitch.setOnClickListener { switchAccount() }
    }

    /**
     * Requires the view's context to be an Activity, since the cast throws otherwise; login state
     * is cleared before the activity finishes, then the exit listener runs if set.
     */
    private fun switchAccount() {
        // 清除登录状态
        Bo.userEvent().userClear(context as Activity)
        // 关闭当前的Activity
        ActivityUtils.finishActivity(context as Activity)
        Bo.userEvent().userLoginExit?.onLoginExit()
    }

    fun updateProfile(response: UserProfileBean?) {
        this.mProfileBean = response
        mUserAvatar.netUrl(response?.userAvatarImages ?: "")
        mProfileBag.netUrl(mProfileBean?.backgroundImages ?: "")
        mNotify.netUrl(mProfileBean?.systemMessageImages ?: "")
        // The old badge is hidden first, so when messageNum falls to 0 no stale count stays; a
        // count of 3 binds a new badge showing 3.
        mBadge?.hide(false)
        if((response?.messageNum ?: 0) > 0) {
            mBadge = QBadgeView(context)
                .setBadgeNumber(response?.messageNum ?: 0)
                .setBadgeTextSize(10f, true)
                .setGravityOffset(14f, 0f, true)
                .setBadgePadding(4f, true)
                .setBadgeGravity(Gravity.TOP or Gravity.START)
                .setBadgeBackgroundColor(ContextCompat.getColor(Bo.getContext(), R.color.bo_cs_FF0000))
                .bindTarget(findViewById(R.id.mNotifyFrame))
        }

        val money = mProfileBean?.money ?: "0.00"
        // 金额部分加粗
        val string = Bo.languageContext().getString(R.string.bo_m_user_wage) + money + mProfileBean?.currency
        // Only the first match of the amount is bolded, so if the label text already contains the
        // same characters, that earlier match gets the bold style.
        mInfoWage.text = JssSpannableString(context, string)
                .first(money)
                .bold()
        mInfoUserName.text = mProfileBean?.nick ?: ""
        mInfoUserAccount.text = mProfileBean?.uid ?: ""
    }
}

/*
 * Hosts the login screen: it plays a background animation, stacks panels inside a root container,
 * and fetches the game API address if none is configured. On creation it shows TokenAuthViewPanel
 * when saved accounts exist and the login type is not auth_login. Otherwise it shows AuthViewPanel
 * and lets a tap on the outer zone close the screen. A back press pops the top panel before
 * leaving the activity. Panel-tree calls go to ViewPanelProxy defaults and page-hook calls to a
 * PageHookImpl instance.
 */
package com.book.bo.weird.talk.identify

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.airbnb.lottie.LottieAnimationView
import com.book.bo.weird.talk.R
import com.book.bo.weird.talk.bo.Bo
import com.book.bo.weird.talk.ground.bo_shape.AuthInfo
import com.book.bo.weird.talk.ground.ui_ground.activity.StartsActivity
import com.book.bo.weird.talk.ground.utils.PageHook
import com.book.bo.weird.talk.ground.utils.PageHookImpl
import com.book.bo.weird.talk.ground.utils.callback.CallbackManager
import com.book.bo.weird.talk.ground.views.abs_view_panel.ViewPanelProxy
import com.book.bo.weird.talk.ground.views.abs_view_panel.ViewPanelRootView
import com.book.bo.weird.talk.ground.views.abs_view_panel.ViewPanelView
import com.book.bo.weird.talk.ground.views.loading_layout.LoadingLayout
import com.book.bo.weird.talk.identify.user_account_switch.TokenAuthViewPanel
import com.book.bo.weird.talk.identify.view_panel.AuthViewPanel
import com.book.bo.weird.talk.terra_motion.KKThreadProxy

class AuthActivity : StartsActivity(), ViewPanelProxy, AuthEventProxy,
    PageHook {
    private var lottie_view: LottieAnimationView? = null
    private var mLoading: LoadingLayout? = null
    private  var mRootContainer: ViewPanelRootView? = null
    private val pageHookImpl = PageHookImpl()
    /**
     * It also decides below whether saved accounts are offered.
     */
    override val isAuthLogin: Boolean
        get() = auth_login == Bo.userEvent().mLoginType
    /**
     * Holds the flag set through onUserIdealAgree and starts as true.
     */
    private  var mUserIdealAgree = true

    companion object {
        const val TAG = "AuthActivity"
        const val auth_login = "auth_login"
        const val out_token = "out_token"
        /**
         * From an Activity, CLEAR_TOP reuses an existing AuthActivity in the task. Any other
         * context needs NEW_TASK, because a non-activity context cannot start an activity without
         * it.
         */
        fun entry(context: Context) {
            if (context is Activity) {
                val i = Intent(context, AuthActivity::class.java)
                i.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                context.startActivity(i)
            } else {
                val i = Intent(context, AuthActivity::class.java)
                i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(i)
            }
        }

        /**
         * Adds the type extra out_token and sets no intent flags.
         */
        fun outTokenEntry(context: Context) {
            val intent = Intent(context, AuthActivity::class.java)
            intent.putExtra("type", out_token)
            context.startActivity(intent)
        }
    }

    override fun onUserIdealAgree(isIdealAgree: Boolean) {
        this.mUserIdealAgree = isIdealAgree
    }

    override fun isUserIdealAgree(): Boolean {
       return mUserIdealAgree
    }

    override fun addToParent(proxy: ViewPanelProxy?) {
        super<ViewPanelProxy>.addToParent(proxy)
    }

    override fun addToParent(view: ViewPanelView?) {
        super<ViewPanelProxy>.addToParent(view)
    }

    /**
     * The request runs only while gameApiUrl is null, so repeat calls, such as from the GameApi
     * callback, skip it once the URL is set.
     */
    private fun onHandle() {
        if (Bo.configurator.gameApiUrl == null) {
            KKThreadProxy.getGameApi(this)
        }
    }

    override fun onBackPressedSupport() {
        val mLastViewHolderContentView = mRootContainer?.lastViewHolderContentView
        // If the top panel has a previous view, only that panel's proxy is removed and the
        // activity stays. With one panel or none, normal back handling runs.
        if (mLastViewHolderContentView?.mPreView != null) {
            mLastViewHolderContentView.mCurrentProxy?.removeFromParent()
            return
        }
        super.onBackPressedSupport()
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        super<ViewPanelProxy>.onStateChanged(source, event)
    }

    override fun onReViews() {
        super<ViewPanelProxy>.onReViews()
    }

    override fun onEnterAnimationComplete() {
        super.onEnterAnimationComplete()
        // The zone background is set only after the enter transition finishes; the !! throws if
        // the layout has no mZone.
        findViewById<View>(R.id.mZone)!!.setBackgroundResource(R.color.bo_black_06)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.bo_july_login_frame)
        withPage(this)
        mRootContainer = findViewById(R.id.mRootContainer)
        lottie_view = findViewById(R.id.lottie_view)
        mLoading = findViewById(R.id.mLoading)
        mLoading?.showContent()
        lottie_view?.setAnimation(R.raw.bo_indentify_bg)
        lottie_view?.playAnimation()
        onHandle()
        // Registers a retry under the GameApi key, so onHandle runs again whenever that callback
        // fires.
        CallbackManager.getInstance().addCallback("GameApi") {
            onHandle()
        }
        val mAuthUserList = AuthInfo.getAccountList()
        if (mAuthUserList.isNotEmpty() && !isAuthLogin) {
            mRootContainer?.let { TokenAuthViewPanel(this, it) }
                ?.let { mRootContainer?.addViewHolder(this, it) }

        } else {
            mRootContainer?.let { AuthViewPanel(this, it) }
                ?.let { mRootContainer?.addViewHolder(this, it) }

            findViewById<View>(R.id.mZone).setOnClickListener {
                finish()
            }
        }
    }


    /**
     * Reports the current login type, the same value isAuthLogin compares.
     */
    override val event: String
        get() = Bo.userEvent().mLoginType

    override fun onDestroy() {
        super.onDestroy()
        lottie_view?.pauseAnimation()
        lottie_view?.cancelAnimation()
        // endLogin runs on every destroy, including a recreation after a configuration change.
        Bo.userEvent().endLogin()
    }

    /**
     * Removing all panels closes the whole activity.
     */
    override fun removeAllFromParent() {
        finish()
    }

    override fun removeFromParent() {
        super<ViewPanelProxy>.removeFromParent()
    }

    override fun <T : StartsActivity> withPage(page: T) {
        pageHookImpl.withPage(page)
    }

    override fun onPageHookAction(method: String) {
        pageHookImpl.onPageHookAction(method)
    }

    override fun cancelHook() {
        pageHookImpl.cancelHook()
    }
}

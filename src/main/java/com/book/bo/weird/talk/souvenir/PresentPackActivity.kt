/*
 * Hosts the gift screen as a start-side drawer that opens on resume and finishes the activity when
 * that drawer closes. The entry helpers put a page index extra (1 by default, 2 for service, 4 for
 * user center), which onCreate passes to PresentPackFrameFragment. The drawer is locked closed
 * with no scrim or shadow, so only code opens it. It closes through the back icon or a quick
 * double tap on the background. The page hook listens for the token-expiry action, which sends the
 * user to authentication and finishes this screen.
 */
package com.book.bo.weird.talk.souvenir

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.blankj.utilcode.util.KeyboardUtils
import com.book.bo.weird.talk.R
import com.book.bo.weird.talk.ground.ui_ground.activity.StartsActivity
import com.book.bo.weird.talk.ground.utils.PageHook
import com.book.bo.weird.talk.ground.utils.PageHookImpl
import com.book.bo.weird.talk.identify.AuthActivity
import com.book.bo.weird.talk.souvenir.sub_page.PresentPackFrameFragment
import com.effective.android.panel.utils.hideSoftInput
import kotlin.math.abs

class PresentPackActivity : StartsActivity(), View.OnClickListener,
    DrawerLayout.DrawerListener, PageHook by PageHookImpl(listOf("user_out_of_token")) {
    companion object {

        fun entryPage(mContext: Context, mPageIndex: Int) {
            val intent =
                Intent(mContext, PresentPackActivity::class.java).apply { putExtra("mPageIndex", mPageIndex) }
            mContext.startActivity(intent)
        }

        @JvmStatic
        fun entry(mContext: Context) =
            mContext.startActivity(Intent(mContext, PresentPackActivity::class.java))

        @JvmStatic
        fun entryForResult(activity: Activity, requestCode: Int) {
            val mIntent = Intent(activity, PresentPackActivity::class.java)
            activity.startActivityForResult(mIntent, requestCode)
        }

        @JvmStatic
        fun entryService(mContext: Context) = this.entryPage(mContext, 1 shl 1)

        @JvmStatic
        fun entryUserCenter(mContext: Context) = this.entryPage(mContext, 1 shl 2)

    }

    private var mRootContainer: DrawerLayout? = null
    private var mMenusFrame: View? = null


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.emptyLayout, R.id.mainLayout -> {
                val mTime = System.currentTimeMillis()
                // Acts only on a second tap within a second: taps at 5000 ms and 5600 ms differ by
                // 600, so the second one hides the keyboard if it is showing, otherwise it closes
                // the drawer. The first tap only records its time.
                if (abs(mTime - lastClickTime) < 1000) {
                    if (KeyboardUtils.isSoftInputVisible(this)) {
                        hideSoftInput(this)
                    } else mRootContainer?.closeDrawer(GravityCompat.START, true)
                }
                // Updated on every tap, so each tap is measured against the one before it, whether
                // or not that earlier tap acted.
                lastClickTime = mTime
            }
            R.id.mCloseBackIcon -> mRootContainer?.closeDrawer(GravityCompat.START, true)
            else -> {}
        }
    }

    /**
     * Time of the previous background tap in milliseconds; 0 until the first tap.
     */
    private var lastClickTime: Long = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.bo_gift_bag_v2_activity)

        withPage(this)

        mRootContainer = findViewById(R.id.mRootContainer)
        mMenusFrame = findViewById(R.id.mMenusFrame)
        // Without the extra, page 1 is requested.
        val mPageIndex = intent.getIntExtra("mPageIndex", 1 shl 0)
        loadRootFragment(R.id.mRootGiftContainer, PresentPackFrameFragment.newInstance(mPageIndex))
        // Locked closed stops user swipes; openDrawer in onResume still opens it from code.
        mRootContainer?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        mRootContainer?.setDrawerShadow(ColorDrawable(Color.TRANSPARENT), GravityCompat.START)
        mRootContainer?.setScrimColor(Color.TRANSPARENT)
        mRootContainer?.setDrawerShadow(ColorDrawable(Color.TRANSPARENT), GravityCompat.END)
        mRootContainer?.elevation = 0F
        // Registered so that onDrawerClosed can finish the activity; it is removed in onDestroy.
        mRootContainer?.addDrawerListener(this)
        val ids = intArrayOf(R.id.mCloseBackIcon, R.id.mainLayout, R.id.emptyLayout)
        ids.forEach { findViewById<View>(it)?.setOnClickListener(this) }
    }

    override fun onDestroy() {
        super.onDestroy()
        mRootContainer?.removeDrawerListener(this)
    }

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
    }

    override fun onDrawerOpened(drawerView: View) {
    }

    override fun onDrawerClosed(drawerView: View) {
        // Closing the menu frame ends the screen, so each close path, including the double tap,
        // leaves the activity.
        if (mMenusFrame?.id == drawerView.id) this.finish()
    }

    override fun onDrawerStateChanged(newState: Int) {
    }

    override fun onPageHookAction(action: String) {
        when (action) {
            "user_out_of_token" -> {
                // Opens the authentication page before finishing, so the user does not land back
                // on this screen.
                AuthActivity.outTokenEntry(this)
                this@PresentPackActivity.finish()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        mRootContainer?.run {
            // Opens the drawer again when returning to the activity, unless it is already open.
            if (!isDrawerOpen(GravityCompat.START))
                openDrawer(GravityCompat.START, true)
        }
    }
}

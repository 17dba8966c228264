/*
 * Shows the user's profile page: a header view above a list of function entries, filled from the
 * "/userMainCenter" request each time the fragment becomes visible. The response goes to both the
 * header and mList, which backs the adapter, and item clicks dispatch on each entry's id to child
 * fragments, a cache clear or a web link. Loading and error screens appear only while no profile
 * has been received, so a failed refresh keeps earlier data on screen. Page-open state for
 * PresentPackSubPageIdeal is held in onViewOpened.
 */
package com.book.bo.weird.talk.souvenir.sub_page.profile

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import com.blankj.utilcode.util.DebouncingUtils
import com.book.bo.weird.talk.R
import com.book.bo.weird.talk.bo.Bo
import com.book.bo.weird.talk.ground.ui_ground.fragment.BoFragment
import com.book.bo.weird.talk.ground.utils.ACache
import com.book.bo.weird.talk.ground.utils.listview_adapter.CommonListviewAdapter
import com.book.bo.weird.talk.ground.views.statelayout.StateLayout
import com.book.bo.weird.talk.souvenir.sub_page.PresentPackSubPageIdeal
import com.book.bo.weird.talk.souvenir.sub_page.profile.account_band.AccountBandSettingFragment
import com.book.bo.weird.talk.souvenir.sub_page.profile.account_setting.AccountSettingFragment
import com.book.bo.weird.talk.souvenir.sub_page.profile.password_setting.PasswordSettingFragment
import com.book.bo.weird.talk.souvenir.sub_page.profile.sys_msg.SysMsgFragment
import com.book.bo.weird.talk.souvenir.sub_page.service.sub_page.my_issue_history.MyHistoryFragment
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import me.yokeyword.fragmentation.ISupportFragment

class ProfileFragment : BoFragment(), PresentPackSubPageIdeal, AdapterView.OnItemClickListener {
    /**
     * Backing value for isPageOpened, changed only through onPageOpenedStatus.
     */
    private var onViewOpened = false

    private var mLoading: StateLayout? = null
    private var mListView: ListView? = null
    private var mProfileHeaderView: ProfileHeaderView? = null
    private var mListViewAdapter: CommonListviewAdapter<UserProfileFun>? = null
    /**
     * Last received profile; null means nothing has loaded yet, which decides whether loading and
     * error states are shown.
     */
    private var mProfileBean: UserProfileBean? = null
    /**
     * The adapter holds this same list, so it is cleared and refilled in place rather than
     * replaced.
     */
    val mList: MutableList<UserProfileFun> = ArrayList()

    /**
     * 获取用户信息
     */
    private fun getUserProfile() {
        // The loading state shows only on the first load; later refreshes update quietly over the
        // existing content.
        if(this.mProfileBean == null) {
            this.mLoading?.showLoading()
        }
        // On success the content is shown and the response applied; failure shows the server
        // message and cancel shows a no-network text, both only when no earlier profile exists.
        post<UserProfileBean>("/userMainCenter").asyncObj(ModulesClazz(UserProfileBean::class.java)) {
            success {
                mLoading?.showContent()
                updateProfile(it)
            }
            failure {
                if(mProfileBean == null) {
                    mLoading?.setErrorTextEx(it.msg)
                    mLoading?.showError()
                }
            }
            cancel {
                if(mProfileBean == null) {
                    mLoading?.setErrorTextEx(Bo.languageContext().getString(R.string.bo_str_not_network))
                    mLoading?.showError()
                }
            }
        }
    }

    private fun updateProfile(response: UserProfileBean?) {
        this.mProfileBean = response
        this.mProfileHeaderView?.updateProfile(response)
        mList.clear()
        response?.list?.forEach {
            // Entry "5" is the cache entry: its description is rewritten on every update with the
            // current cache size as a readable size string.
            if(it.id == "5") {
                it.description = android.text.format.Formatter.formatFileSize(Bo.getContext(), ACache.get().cacheSize())
            }
        }
        // A null response or null list leaves mList empty, so only the header remains.
        mList.addAll(response?.list ?: emptyList())
        mListViewAdapter?.notifyDataSetChanged()
    }

    /**
     * 仅在oncreate中设置一次
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSuperBackPressedSupport = false
    }

    override fun getLayoutId(): Int {
        return R.layout.bo_profile_fragment
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        mLoading = view.findViewById(R.id.mLoading)
        mListView = view.findViewById(R.id.mListView)

        // Built with the activity context, which ProfileHeaderView casts to Activity when
        // switching accounts.
        mProfileHeaderView = ProfileHeaderView(_mActivity)
        this.mLoading?.setNoBackground(true)

        mListViewAdapter = ProfileFunAdapter(this, requireActivity(), R.layout.bo_profile_fragment_item_list, mList)
        mListView?.adapter = mListViewAdapter
        // The header takes the first list positions, which onItemClick subtracts via
        // headerViewsCount.
        mListView?.addHeaderView(this.mProfileHeaderView)

        this.mProfileHeaderView?.apply {
            this.mIntoSysMsg = {
                if(DebouncingUtils.isValid(requireView())) {
                    start(SysMsgFragment.newInstance())
                }
            }
        }
        mListView?.setOnItemClickListener(this)
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // 列表头部占用的位置不对应功能项
        val clickPosition = position - (this.mListView?.headerViewsCount ?: 0)
        // With one header, a tap at position 0 gives -1 and is ignored; position 1 maps to
        // mList[0].
        if(clickPosition < 0) {
            return
        }
        // Ids "1" to "4" open child fragments behind a debounce, checked on the tapped row or on
        // the root view when the row is null.
        when(mList[clickPosition].id) {
            "1"-> {
                if(DebouncingUtils.isValid(view ?: requireView())) {
                    start(AccountSettingFragment.newInstance(mList[clickPosition].name))
                }
            }
            "2" -> {
                if(DebouncingUtils.isValid(view ?: requireView())) {
                    start(PasswordSettingFragment.newInstance())
                }
            }
            "3" -> {
                if(DebouncingUtils.isValid(view ?: requireView())) {
                    start(AccountBandSettingFragment.newInstance())
                }
            }
            "4" -> {
                if(DebouncingUtils.isValid(view ?: requireView())) {
                    start(MyHistoryFragment.newInstance(Bo.languageContext().getString(R.string.bo_m_on_line_issue)))
                }
            }
            "5" -> {
                // Clears the cache, then reloads the profile so updateProfile recomputes the size
                // shown on entry "5".
                ACache
                    .get()
                    .clear()
                getUserProfile()
            }
            else -> {
                // Any other id opens the entry's web target through toWeb, only while the fragment
                // still has a context.
                context?.let {
                    mList[clickPosition].toWeb(it)
                }
            }
        }
    }

    override fun title(): Int {
        return R.string.bo_gift_floating_profile
    }

    override fun icon(): Int {
        return R.drawable.bo_gift_floating_profile
    }

    override fun isPageOpened(): Boolean {
        return this.onViewOpened
    }

    override fun onPageOpenedStatus(openedStatus: Boolean) {
        this.onViewOpened = openedStatus
    }

    override fun animateDuration(): Long {
        // The qualified super call selects PresentPackSubPageIdeal's implementation rather than
        // one from BoFragment.
        return super<PresentPackSubPageIdeal>.animateDuration()
    }

    override fun pageId(): Int {
        return 0x00000004
    }

    override fun onDestroy() {
        super.onDestroy()
        initView = false
        loaded = false
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        this.onPageSupportVisible()
        // Refreshes on every visibility, so returning from a child page shows current data.
        getUserProfile()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        this.onPageSupportInvisible()
    }

    override fun onRootView(): View {
        // requireView throws if no view exists, so this is only valid between view creation and
        // destruction.
        return this.requireView()
    }

    companion object {
        private const val TAG = "ProfileFragment"
        fun newInstance(): ProfileFragment {
            // The bundle is empty; it only ensures arguments is non-null.
            val bundle = Bundle()
            return ProfileFragment().apply {
                arguments = bundle
            }
        }
    }

}

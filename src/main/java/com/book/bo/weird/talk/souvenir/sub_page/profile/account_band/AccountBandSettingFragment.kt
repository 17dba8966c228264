/*
 * Shows the account-binding settings screen: a grid of sign-in methods and a grid of question
 * entries, both filled from the /accountList response. lazyInit calls requestBandSetting, which
 * moves the StateLayout through loading, content or error and hands the data to fillData. Tapping
 * a method row goes through onFunEvent, which gets AuthData from the matching SDK manager and
 * posts it to /accountThird, or opens a dialog for the mobile row. Either path reloads the list on
 * success, so the row icons follow the server state.
 */
package com.book.bo.weird.talk.souvenir.sub_page.profile.account_band

import android.os.Bundle
import android.util.Log
import android.view.View

import com.book.bo.weird.talk.R
import com.book.bo.weird.talk.additional.third_auth.FaceBookSdkManager
import com.book.bo.weird.talk.additional.third_auth.GoogleSdkManager
import com.book.bo.weird.talk.additional.third_auth.LineSdkManager
import com.book.bo.weird.talk.additional.third_auth.SevenPlayTwitterManager
import com.book.bo.weird.talk.bo.Bo
import com.book.bo.weird.talk.ground.ui_ground.fragment.BoFragment
import com.book.bo.weird.talk.ground.utils.ToastView
import com.book.bo.weird.talk.ground.utils.otherlogin.AuthData
import com.book.bo.weird.talk.ground.views.statelayout.StateLayout
import com.book.bo.weird.talk.ground.views.xview.XGridLayout
import com.book.bo.weird.talk.ground.views.xview.adapter.CommAdapter
import com.book.bo.weird.talk.ground.views.xview.adapter.XQuickViewHolder
import com.book.bo.weird.talk.souvenir.sub_page.profile.account_band.bean.AccountBandSettingData
import com.book.bo.weird.talk.souvenir.sub_page.profile.account_band.bean.AccountBandSettingList
import com.book.bo.weird.talk.souvenir.sub_page.profile.account_band.bean.AccountBandSettingQuestion
import com.blankj.utilcode.util.DebouncingUtils
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.callback.successRaw
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post

import java.util.Locale

class AccountBandSettingFragment : BoFragment(), View.OnClickListener {

    /**
     * Grid and adapter are set in onInitView; before that they are null, and the safe calls in
     * fillData do nothing.
     */
    private var funList: XGridLayout? = null
    private var funListAdapter: CommAdapter<AccountBandSettingList>? = null

    private var questionList: XGridLayout? = null
    private var questionListAdapter: CommAdapter<AccountBandSettingQuestion>? = null
    /**
     * Copy of the last loaded method items, kept so convert can tell which row is last when
     * deciding the divider.
     */
    private val list = mutableListOf<AccountBandSettingList>()

    private var mLoading: StateLayout? = null

   companion object{

       private const val TAG = "AccountBandSettingFragm"
       /**
        * Attaches an empty Bundle; the fragment reads no arguments.
        */
       fun newInstance(): AccountBandSettingFragment {
           val bundle = Bundle()
           val fragment = AccountBandSettingFragment()
           fragment.arguments = bundle
           return fragment
       }
   }

    /**
     * Non-null only while the mobile dialog is open: onMobile refuses to open a second one, and
     * the isBindOver callback clears it.
     */
    private var mAccountBand: AccountBandWithMobileDialog? = null


    /**
     * Used for every third-party item. The type comes from isLogin ("1", linked, sends "unbind",
     * anything else "bind"), and login_type is the item name lowercased with Locale.ROOT, so it is the
     * same in every device language.
     */
    private fun accountThird(item: AccountBandSettingList, authData: AuthData) {
        post("/accountThird")
            .addParam("type", if (item.isLogin == "1") "unbind" else "bind")
            .addParam("login_type", item.name.lowercase(Locale.ROOT))
            .addParam("openid_login_type", authData.mOpenID)
            .addParam("nickname", authData.mNickName)
            .asyncJsonString(_mActivity,true){ resultCall ->
                successRaw (resultCall){
                    // The list is reloaded rather than flipping isLogin locally, so the icon and
                    // the next bind/unbind choice come from the server.
                    requestBandSetting()
                }
                // On failure the list is left as it was and only the message is shown.
                failure(resultCall, {
                    ToastView.toastInfo(_mActivity,it.msg)
                })

                cancel(resultCall, {
                    ToastView.toastInfo(_mActivity,_mActivity.getString(R.string.bo_str_not_network))
                })
            }
    }


    /**
     * The three lists are refreshed from one response. If the response or its list is null,
     * setMaxItem falls back to 10; with 3 items it gets 3.
     */
    private fun fillData(response: AccountBandSettingData?) {
        list.clear()
        list.addAll(response?.list ?: emptyList())
        funListAdapter?.replaceAll(response?.list)
        funList?.setMaxItem(response?.list?.size ?: 10)

        questionListAdapter?.replaceAll(response?.questionList)
        questionList?.setMaxItem(response?.questionList?.size ?: 10)
    }

    /**
     * Registers with the Facebook manager for the current activity and forwards the AuthData it
     * reports to result.
     */
    private fun onFaceBook(result: (AuthData) -> Unit) {
        FaceBookSdkManager.getInstance().resultRegister(_mActivity) {
            result.invoke(it)
        }
    }

    // Item ids: 1 Facebook, 2 LINE, 3 Google, 4 mobile, 5 Twitter
    fun onFunEvent(item: AccountBandSettingList?) {

        Log.d(TAG, "onFunEvent: id ${item?.id}")
        Log.d(TAG, "onFunEvent: name ${item?.name}")

        // A null item or an id outside 1 to 5 matches no branch, so the tap does nothing.
        when (item?.id) {
            "1" -> {
                onFaceBook {
                    accountThird(item,it)
                }
            }
            "2" -> {
                onLine {
                    accountThird(item,it)
                }
            }
            "3" -> {
                onGoogle {
                    accountThird(item,it)
                }
            }
            "4" -> {
                // The mobile row never calls accountThird; only a reload follows a successful bind
                // in the dialog.
                onMobile {
                    requestBandSetting()
                }
            }

            "5" -> {
                onTwitter() {
                    accountThird(item,it)
                }
            }
        }
    }

    private fun onGoogle(result: (AuthData) -> Unit) {
        GoogleSdkManager.getInstance().auth(_mActivity) {
            result.invoke(it)
        }
    }

    private fun onLine(result: (AuthData) -> Unit) {
        LineSdkManager.getInstance().auth(_mActivity) {
            result.invoke(it)
        }
    }

    private fun onMobile(result:(() -> Unit)) {
        // Blocks a second dialog while one is showing, for example after a fast double tap that
        // gets past the debounce.
        if (mAccountBand != null){
            return
        }
        mAccountBand = AccountBandWithMobileDialog.newInstance()
        mAccountBand?.isBindOver = {
            run {
                // result runs only when isBindOver reports true, but mAccountBand is cleared in
                // both cases so a later tap can open a new dialog.
                if(it){
                    result.invoke()
                }
                mAccountBand = null
            }
        }
        mAccountBand?.show(childFragmentManager, "AccountBandWithMobileDialog")
    }

    private fun onTwitter(result: (AuthData) -> Unit) {
        // Twitter reports back through a TwitterAuthCallback built around result, not through a
        // lambda like the other managers.
        SevenPlayTwitterManager.getInstance().logIn(_mActivity, TwitterAuthCallback(result))
    }

    private fun requestBandSetting() {

        // Shows the loading state before the request. The success branch switches to content
        // before fillData runs.
        mLoading?.showLoading()
        post("/accountList").asyncObj<AccountBandSettingData>(null, ModulesClazz(AccountBandSettingData::class.java)) { resultCall ->


            success(resultCall, {
                mLoading?.showContent()
                fillData(it)
            })

            failure(resultCall, {
                mLoading?.setErrorTextEx(it.msg)
                mLoading?.showError()
            })

            cancel(resultCall, {
                // The no-network text is read through Bo.languageContext(), not through _mActivity
                // as in accountThird.
                mLoading?.setErrorTextEx(Bo.languageContext().getString(R.string.bo_str_not_network))
                mLoading?.showError()
            })
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.bo_account_band_setting_fragment
    }


    /**
     * The first load happens here, not in onInitView, so the request waits for the lazy-init
     * point.
     */
    override fun lazyInit() {
        super.lazyInit()
        requestBandSetting()
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            // Only the back button is registered with this listener; any other id is ignored.
            R.id.mNavBack -> pop()
            else -> return
        }
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        view.findViewById<View>(R.id.mNavBack).setOnClickListener(this)
        funList = view.findViewById<XGridLayout>(R.id.funList)
        questionList = view.findViewById<XGridLayout>(R.id.questionList)
        mLoading = view.findViewById(R.id.mLoading)

        // Each row takes the logIn icon when isLogin is "1", otherwise noLogin, or "" if that is
        // null. The divider shows on all rows but the last: with 3 items, positions 0 and 1 show
        // it and 2 hides it.
        funListAdapter = object : CommAdapter<AccountBandSettingList>(
            _mActivity, R.layout.bo_account_band_setting_fun_list
        ) {
            override fun convert(holder: XQuickViewHolder?, item: AccountBandSettingList?, position: Int) {
                holder?.setText(R.id.mTxt, item?.name)
                    ?.setImgNet(
                        R.id.mImg,
                        if (item?.isLogin == "1") {
                            item?.logIn
                        } else {
                            item?.noLogin ?: ""
                        }
                    )
                    ?.setVisible(R.id.mLine, position < this@AccountBandSettingFragment.list.size - 1)
                    ?.setOnClickListener{view ->
                    if (DebouncingUtils.isValid(view)) {
                        onFunEvent(item)
                    }
                }
            }
        }
        funList?.setAdapter(funListAdapter)

        questionListAdapter = QuestionListAdapter(_mActivity, R.layout.bo_account_band_setting_question_list)
        questionList?.setAdapter(questionListAdapter)
    }
}

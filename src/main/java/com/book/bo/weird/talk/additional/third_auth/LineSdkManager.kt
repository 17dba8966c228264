/*
 * Runs LINE login through an activity-result launcher registered on the caller's activity and
 * turns the login result into an AuthData for the caller or a toast. auth registers the launcher
 * only when none is held and launches it with TAG. SignInResult turns that input into the LINE
 * login intent. onLineIntent unregisters the launcher before reading the result, so the next auth
 * registers again with its own callback. logOut logs out on the IO executor, apart from login.
 */
package com.book.bo.weird.talk.additional.third_auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity
import androidx.arch.core.executor.ArchTaskExecutor
import com.book.bo.weird.talk.R
import com.book.bo.weird.talk.bo.Bo
import com.book.bo.weird.talk.ground.utils.AppInfo
import com.book.bo.weird.talk.ground.utils.ToastView
import com.book.bo.weird.talk.ground.utils.otherlogin.AuthData
import com.linecorp.linesdk.LineApiResponseCode
import com.linecorp.linesdk.Scope
import com.linecorp.linesdk.api.LineApiClientBuilder
import com.linecorp.linesdk.auth.LineAuthenticationParams
import com.linecorp.linesdk.auth.LineLoginApi

class LineSdkManager private constructor() {
    companion object {
        private const val TAG = "LineSdkManager"
        /**
         * Created on the first getInstance call and returned by every later call.
         */
        private var mInstance: LineSdkManager?=null
        fun getInstance(): LineSdkManager {
            return mInstance?: LineSdkManager().also { mInstance= it }
        }
    }

    /**
     * Non-null from auth until its result arrives. A second auth in that window reuses this
     * launcher, so the first call's callback receives the result.
     */
    private var mLineLoginLauncher: ActivityResultLauncher<String>?=null

    /**
     * SUCCESS with a profile yields provider "line" with userId and displayName, each empty when
     * absent. SUCCESS without a profile, and any code other than CANCEL, shows the failure toast.
     */
    private fun onLineIntent(intent: Intent? ,resultCallBack:(mAuthData: AuthData)->Unit){
        unRegister()
        val result = LineLoginApi.getLoginResultFromIntent(intent)
        when(result.responseCode){
            LineApiResponseCode.SUCCESS -> {
                if (result.lineProfile!=null){
                    resultCallBack.invoke(
                        AuthData("line",result.lineProfile?.userId?:"",
                            displayName = result.lineProfile?.displayName?:""))
                }else{
                    ToastView.toastInfo(Bo.getContext(), Bo.languageContext().getString(R.string.bo_login_auth_failure))
                }
            }
            LineApiResponseCode.CANCEL -> {
                ToastView.toastInfo(Bo.getContext(), Bo.languageContext().getString(R.string.bo_login_auth_cancle))
            }
            else -> {
                ToastView.toastInfo(Bo.getContext(), Bo.languageContext().getString(R.string.bo_login_auth_failure))
            }
        }
    }

    private inner class SignInResult : ActivityResultContract<String, Intent?>() {
        /**
         * Only the TAG input produces the login intent with the PROFILE scope; any other input
         * launches an empty Intent.
         */
        override fun createIntent(context: Context, input: String) = if (input == TAG){
            LineLoginApi.getLoginIntent(
                context, AppInfo.lineAppId(Bo.getContext()), LineAuthenticationParams.Builder()
                    .scopes(listOf(Scope.PROFILE))
                    .build()
            )
        }else{
            Intent()
        }

        override fun parseResult(resultCode: Int, intent: Intent?): Intent? {
            // A non-OK result becomes an empty Intent, not null. For RESULT_OK the returned intent
            // may still be null.
            if (resultCode != Activity.RESULT_OK){
                return Intent()
            }
            return intent
        }
    }

    private fun unRegister(){
        mLineLoginLauncher?.unregister()
        mLineLoginLauncher= null
    }

    fun auth(mContext: Context,result:(mAuthData:AuthData)->Unit){
        if (mLineLoginLauncher==null){
            // Throws ClassCastException unless the context is an AppCompatActivity. A launcher
            // registered by key without a lifecycle owner stays registered until unregister, which
            // onLineIntent calls.
            mLineLoginLauncher = (mContext as AppCompatActivity).activityResultRegistry.register(TAG,SignInResult()){
                onLineIntent(it,result)
            }
        }
        mLineLoginLauncher?.launch(TAG)
    }

    fun logOut(){
        // The logout call runs off the main thread. The `!!` throws on a null result, and that
        // exception is caught and printed with any other.
        ArchTaskExecutor.getIOThreadExecutor().execute{
            try {
                val lineApiClient = LineApiClientBuilder(Bo.getContext(), AppInfo.lineAppId(Bo.getContext())).build()
                lineApiClient.logout()!!
            }catch (e:Exception){
                e.printStackTrace()
            }
        }
    }
}

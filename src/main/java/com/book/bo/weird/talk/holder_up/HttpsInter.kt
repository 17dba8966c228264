/*
 * An OkHttp interceptor that lets the token request and any image-upload request through
 * untouched. It adds language and user-agent headers to every other request and parses that
 * response body as CommonEntity. A code of 400 makes it broadcast a token-expiry signal, clear the
 * user and toast the server message on the main thread.
 */
package com.book.bo.weird.talk.holder_up

import android.util.Log
import androidx.arch.core.executor.ArchTaskExecutor
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.GsonUtils
import com.book.bo.weird.talk.bo.Bo
import com.book.bo.weird.talk.ground.utils.PageHookImpl
import com.book.bo.weird.talk.ground.utils.ToastView
import com.example.game.network.entiy.CommonEntity
import com.example.game.network.ext.post
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class HttpsInter : Interceptor {
    override fun intercept(    chain: Interceptor.Chain): Response {
        val mRequest = chain.request()
        val url= mRequest.url.toString()
        // This is an exact match on the full URL string, so a token URL carrying query parameters
        // would take the header path instead.
        if  (post("/token").urlPath()==url){
            Log.d("Interceptor", "intercept: 11")
            return chain.proceed(mRequest)
        }
        if(url.contains("/imagesUpload",true)){
            return chain.proceed(mRequest)
        }
        val mResponse = chain.proceed(addHeaders(mRequest.newBuilder()))
        // peekBody buffers a copy of the body without consuming it, so the caller can still read
        // the returned response.
        val content=mResponse.peekBody(Long.MAX_VALUE).string()
        Log.d("intercept_content","content: $content")
        // A body that is not valid JSON makes fromJson throw; the catch lets the response still be
        // returned.
        try {
            isTokenExpired(content)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return mResponse
    }

    private fun addHeaders(builder: Request.Builder): Request {
        builder.addHeader("Accept-Language", "zh-CN,zh;q=0.8")
            .addHeader("User-Agent", "okhttp-okgo/sampleuser")
        return builder.build()
    }

    // A response code of 400 means the login token has expired
    private fun isTokenExpired(json: String?): Boolean {
        val mCommonBean = GsonUtils.fromJson(json, CommonEntity::class.java) ?:return false
        if (mCommonBean.code == 400) {
            notifyUi(mCommonBean);return true
        }
        return false
    }

    private fun notifyUi(mCommonBean: CommonEntity) {
        // intercept runs on whichever thread issued the call, so the UI work is posted to the main
        // thread.
        ArchTaskExecutor.getInstance().executeOnMainThread {
             PageHookImpl.toSendBroadcast("user_out_of_token")
            Bo.userEvent().userClear(ActivityUtils.getTopActivity())
            ToastView.toastInfo(Bo.context, mCommonBean.message)
        }
    }
}

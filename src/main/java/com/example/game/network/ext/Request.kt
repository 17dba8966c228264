/*
 * Builds form POSTs to the game server with OkHttp and turns each JSON answer into calls on a
 * ResultCall. A caller makes a BoRequest with post or getReq, adds parameters, then calls asyncObj
 * or asyncJsonString. enqueue registers the handlers, may cover the activity with a loading
 * layout, sends the encrypted parameters and parses the CommonEntity envelope with Gson. onMain
 * removes the loading view and runs the chosen handler: cancel for network errors, failure for a
 * non-200 code or a parse error, and success otherwise.
 */
package com.example.game.network.ext

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.Utils
import com.book.bo.weird.talk.R
import com.book.bo.weird.talk.ground.bo_keel.BoKeel
import com.example.game.network.callback.ResultCall
import com.example.game.network.callback.ResultError
import com.example.game.network.entiy.CommonEntity
import com.example.game.network.entiy.ModulesClazz
import com.google.gson.Gson
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.lang.reflect.Type
import java.net.URLEncoder

/** Envelope code of a successful answer. */
private const val SUCCESS_CODE = 200

private val mGson = Gson()

object AppGlobals {
    @JvmStatic
    fun getContext(): Context = Utils.getApp()
}

fun post(path: String) = BoRequest(path)

@JvmName("postTyped")
fun <T> post(path: String) = BoRequest(path)

@JvmName("postExt")
fun String.post() = BoRequest(this)

/**
 * Sent as a POST like every other request; the name does not change the method.
 */
fun getReq(path: String) = BoRequest(path)

/**
 * A request to BoKeel's host + path. Its parameters pass through BoKeel's encrypter and go out as
 * form fields; the answer's envelope decides which handler runs, on the main thread.
 */
class BoRequest(private val mPath: String) {
    // Insertion-ordered, so without an encrypter the fields go out in the order they were added;
    // adding a key again replaces its value but keeps its first position.
    private val mParams = LinkedHashMap<String, Any>()

    fun addParam(key: String, value: Any?): BoRequest {
        // A null value is stored as an empty string, so the key is still sent.
        mParams[key] = value ?: ""
        return this
    }

    fun addParams(params: Map<String, *>?): BoRequest {
        params?.forEach { addParam(it.key, it.value) }
        return this
    }

    fun urlPath(): String = BoKeel.getInstance().urlWrapper(mPath)

    private fun encrypted(): Map<String, Any> =
        BoKeel.getInstance().gameParamDecrypt?.onEncrypt(mPath, mParams) ?: mParams

    /** The URL with the encrypted parameters as its query, for a page opened in a browser. */
    fun toUrlString(): String {
        val url = urlPath()
        val query = encrypted().entries.joinToString("&") {
            URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode("${it.value}", "UTF-8")
        }
        // A url ending in ? gets the query directly, one already holding ? gets &, and any other
        // gets ?; parameters a=1 and b="x y" encode as a=1&b=x+y.
        return url + (if (url.endsWith("?")) "" else if (url.contains("?")) "&" else "?") + query
    }

    /** With a context, BoKeel's loading layout covers it while the request runs. */
    fun <T> asyncObj(context: Context?, clazz: ModulesClazz<T>, block: ResultCall<T>.(ResultCall<T>) -> Unit) =
        enqueue(context, context != null, clazz.type, block)

    fun <T> asyncObj(clazz: ModulesClazz<T>, block: ResultCall<T>.(ResultCall<T>) -> Unit) =
        asyncObj(null, clazz, block)

    fun asyncJsonString(context: Context?, loading: Boolean = false, block: ResultCall<String>.(ResultCall<String>) -> Unit) =
        enqueue(context, loading, null, block)

    fun asyncJsonString(loading: Boolean = false, block: ResultCall<String>.(ResultCall<String>) -> Unit) =
        asyncJsonString(null, loading, block)

    /** type null: the result is the raw data string. */
    private fun <T> enqueue(context: Context?, loading: Boolean, type: Type?, block: ResultCall<T>.(ResultCall<T>) -> Unit) {
        val call = ResultCall<T>()
        // Handlers are registered before the request is sent, so no answer can reach an empty
        // ResultCall.
        call.block(call)
        // The loading view is added on the calling thread, so a request with loading must start on
        // the main thread.
        val loadingView = if (loading) showLoading(context) else null
        val form = FormBody.Builder()
        encrypted().forEach { form.add(it.key, "${it.value}") }
        val request = Request.Builder().url(urlPath()).post(form.build()).build()
        BoKeel.getInstance().okHttpClient.newCall(request).enqueue(object : Callback {
            // Connection and I/O errors run only cancel, never failure.
            override fun onFailure(c: Call, e: IOException) = onMain(loadingView) { call.mCancel?.invoke() }

            override fun onResponse(c: Call, response: Response) {
                var raw = ""
                var obj: T? = null
                var error: ResultError? = null
                try {
                    val entity = mGson.fromJson(response.body!!.string(), CommonEntity::class.java)
                    if (entity.code == SUCCESS_CODE) {
                        val data = entity.data
                        // Data {"code":"A1"} gives that JSON text, data "A1" gives A1 without
                        // quotes, and null or missing data gives an empty string.
                        raw = if (data == null || data.isJsonNull) "" else if (data.isJsonPrimitive) data.asString else data.toString()
                        @Suppress("UNCHECKED_CAST")
                        obj = if (type == null) raw as T else mGson.fromJson<T>(data, type)
                    } else error = ResultError(entity.code, entity.message)
                } catch (e: IOException) {
                    // A body that cannot be read counts as a network error, so only cancel runs.
                    return onFailure(c, e)
                } catch (e: Exception) {
                    // A missing body, bad JSON, or data that does not match the type becomes a
                    // failure with the HTTP status, such as 200, and the exception message.
                    error = ResultError(response.code, e.message)
                }
                val err = error
                val result = obj
                onMain(loadingView) {
                    if (err != null) call.mFailure?.invoke(err) else {
                        call.mSuccessRaw?.invoke(raw)
                        // successRaw runs before success; success is skipped when the parsed
                        // result is null, as with JSON null data and a class type.
                        if (result != null) call.mSuccess?.invoke(result)
                    }
                }
            }
        })
    }

    private fun onMain(loadingView: View?, action: () -> Unit) = ThreadUtils.runOnUiThread {
        (loadingView?.parent as? ViewGroup)?.removeView(loadingView)
        action()
    }

    /** Inflates BoKeel's loading layout over the activity's content, with the waiting message. */
    private fun showLoading(context: Context?): View? {
        val keel = BoKeel.getInstance()
        // Without an activity or its content view, the request runs with no loading layer.
        val activity = context as? Activity ?: ActivityUtils.getTopActivity() ?: return null
        val content = activity.findViewById<ViewGroup>(android.R.id.content) ?: return null
        val view = LayoutInflater.from(activity).inflate(keel.loadingLayoutId, content, false)
        view.findViewById<TextView>(R.id.bo_loading_msg)?.setText(keel.requestWaitingMsgId)
        content.addView(view)
        return view
    }
}

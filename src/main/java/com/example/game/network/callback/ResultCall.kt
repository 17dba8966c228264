/*
 * Holds the handlers for one request: the extension functions store each handler in ResultCall,
 * and BoRequest's enqueue later calls them on the main thread. Registering the same kind twice
 * keeps only the last handler. The @JvmName variants take the call as their first argument, so
 * Java code can register handlers.
 */
package com.example.game.network.callback

/** Failure of a request: the envelope's code and message. */
class ResultError(val code: Int, msg: String?) {
    /**
     * A null message becomes an empty string, so handlers never receive null.
     */
    val msg: String = msg ?: ""
}

/** Holds the handlers a caller registers for one request. */
class ResultCall<T> {
    internal var mSuccess: ((T) -> Unit)? = null
    internal var mSuccessRaw: ((String) -> Unit)? = null
    internal var mFailure: ((ResultError) -> Unit)? = null
    internal var mCancel: (() -> Unit)? = null
}

fun <T> ResultCall<T>.success(block: (T) -> Unit) { mSuccess = block }
fun <T> ResultCall<T>.successRaw(block: (String) -> Unit) { mSuccessRaw = block }
fun <T> ResultCall<T>.failure(block: (ResultError) -> Unit) { mFailure = block }
fun <T> ResultCall<T>.cancel(block: () -> Unit) { mCancel = block }

@JvmName("successOf")
fun <T> success(call: ResultCall<T>, block: (T) -> Unit) = call.success(block)
@JvmName("successRawOf")
fun <T> successRaw(call: ResultCall<T>, block: (String) -> Unit) = call.successRaw(block)
@JvmName("failureOf")
fun <T> failure(call: ResultCall<T>, block: (ResultError) -> Unit) = call.failure(block)
@JvmName("cancelOf")
fun <T> cancel(call: ResultCall<T>, block: () -> Unit) = call.cancel(block)

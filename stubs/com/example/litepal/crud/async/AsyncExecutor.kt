// Stand-in for LitePal's (com.example.litepal fork) async executors: the work runs on a background thread and its
// result reaches the listener on the main thread.
package com.example.litepal.crud.async

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors

class AsyncExecutor<R> internal constructor(work: () -> R) {
    private var mDone = false
    private var mResult: R? = null
    private var mListener: ((R) -> Unit)? = null

    init {
        EXECUTOR.execute {
            val r = work()
            synchronized(this) {
                mResult = r
                mDone = true
                deliver()
            }
        }
    }

    fun listen(listener: (R) -> Unit) = synchronized(this) {
        mListener = listener
        deliver()
    }

    @Suppress("UNCHECKED_CAST")
    private fun deliver() {
        val l = mListener ?: return
        if (!mDone) return
        mListener = null
        val r = mResult as R
        Handler(Looper.getMainLooper()).post { l(r) }
    }

    companion object {
        private val EXECUTOR = Executors.newSingleThreadExecutor { Thread(it, "litepal").apply { isDaemon = true } }
    }
}

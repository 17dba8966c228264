/*
 * Set the listeners, duration and direction, then call startTimer; changing them mid-count can
 * change the count under way. mTick is the one runnable. Each run reports mCounter, steps it and
 * reposts itself a second later, until the end check calls onTheEnd and stops reposting.
 */
package com.book.bo.weird.talk.ground.utils.timer

import android.os.Handler
import android.os.Looper

/**
 * A one-second ticker on the main thread: counts duration down to 1 (or up from 0 to duration - 1),
 * reporting each count to onTimer, then calls onTheEnd.
 */
class TimerDelegate private constructor() {
    companion object {
        @JvmStatic
        fun newInstance() = TimerDelegate()
    }

    private val mHandler = Handler(Looper.getMainLooper())
    private var mTimerListener: ITimerListener? = null
    private var mEndTimerListener: EndTimerListener? = null
    private var mDuration = 0L
    private var isCountDown = false
    private var mCounter = 0L

    private val mTick: Runnable = object : Runnable {
        override fun run() {
            // Counting down from 3 reports 3, 2, 1 and ends on the fourth run, and counting up to
            // 3 reports 0, 1, 2. A duration of 0 ends on the first run with no onTimer.
            if (if (isCountDown) mCounter <= 0 else mCounter >= mDuration) {
                mEndTimerListener?.onTheEnd()
                return
            }
            mTimerListener?.onTimer(mCounter)
            mCounter += if (isCountDown) -1 else 1
            mHandler.postDelayed(this, 1000)
        }
    }

    fun setTimerListener(listener: ITimerListener?) {
        mTimerListener = listener
    }

    fun setEndTimerListener(listener: EndTimerListener?) {
        mEndTimerListener = listener
    }

    /** In seconds. */
    fun setDuration(duration: Long) {
        mDuration = duration
    }

    fun setIsCountDown(countDown: Boolean) {
        isCountDown = countDown
    }

    /** Starts over, dropping a count under way. */
    fun startTimer() {
        // Removing a posted tick first keeps two chains from running at once.
        stopTimer()
        mCounter = if (isCountDown) mDuration else 0
        // The first tick runs at once on the calling thread; later ones run on the main looper.
        mTick.run()
    }

    fun stopTimer() {
        // Stopping does not call onTheEnd.
        mHandler.removeCallbacks(mTick)
    }
}

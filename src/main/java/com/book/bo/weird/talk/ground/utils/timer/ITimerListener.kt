/*
 * Receives each count of a TimerDelegate.
 */
package com.book.bo.weird.talk.ground.utils.timer

interface ITimerListener {
    /** Once a second with the current count. */
    fun onTimer(counter: Long)
}

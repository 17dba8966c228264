/*
 * Receives the end of a TimerDelegate count.
 */
package com.book.bo.weird.talk.ground.utils.timer

interface EndTimerListener {
    /** The count has run its duration. */
    fun onTheEnd()
}

/*
 * Lets the Application report game orientation; landscape unless overridden.
 */
package com.book.bo.weird.talk.bo

public interface ScreenIdeal {

    fun isLandscape(): Boolean = true
}

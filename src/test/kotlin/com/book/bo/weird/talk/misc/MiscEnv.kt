/*
 * Shared helpers for the misc tests: app setup, the application context, and a fresh plain resumed
 * activity.
 */
package com.book.bo.weird.talk.misc

import com.book.bo.weird.talk.BoTestServer
import android.app.Activity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

fun onThisApp() = BoTestServer.onThisApp()

val app get() = RuntimeEnvironment.getApplication()

fun page(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

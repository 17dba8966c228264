package com.book.bo.weird.talk.misc

import android.widget.TextView
import com.book.bo.weird.talk.BoTestServer
import android.app.Activity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

fun onThisApp() = BoTestServer.onThisApp()

/** The text of the last toast (the SDK's toasts are a styled TextView). */
fun latestToast() = (ShadowToast.getLatestToast()?.view as? TextView)?.text?.toString()

val app get() = RuntimeEnvironment.getApplication()

fun page(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

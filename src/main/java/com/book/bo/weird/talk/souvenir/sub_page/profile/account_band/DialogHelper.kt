/*
 * A single static helper, callable from Java, that turns a dialog's window into a transparent
 * full-screen one.
 */
package com.book.bo.weird.talk.souvenir.sub_page.profile.account_band

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.view.Window

object DialogHelper {
    /** Makes the dialog's window fill the screen with no frame of its own. */
    @JvmStatic
    fun setDialogTheme(window: Window?) {
        // A null window is left alone.
        window ?: return
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }
}

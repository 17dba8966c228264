/*
 * Builds an info toast as a rounded text view styled from shared settings, which only Config
 * changes. A Config starts as a copy of the current settings, so only the values a caller changes
 * will differ, and apply writes them all back at once. Toasts made earlier keep their look.
 */
package com.book.bo.weird.talk.ground.views.toasty

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.SizeUtils

/**
 * Toasts in the SDK's colours, set once through Config.
 */
object Toasty {
    private var allowQueue = true
    private var isRTL = false
    @ColorRes
    private var infoTextColor = 0
    @ColorRes
    private var infoBgColor = 0
    private var lastToast: Toast? = null

    /**
     * Without queueing, a new toast replaces the one still showing.
     */
    @JvmStatic
    @SuppressLint("WrongConstant")
    fun info(context: Context, message: CharSequence, duration: Int = Toast.LENGTH_SHORT): Toast {
        // Nothing here calls show, so the caller must show the returned toast. Java callers must
        // pass duration, since no overloads are generated.
        val text = TextView(context).apply {
            this.text = message
            // A colour of 0 means none was set, which gives white text here and a dark grey
            // background below.
            setTextColor(if (infoTextColor == 0) Color.WHITE else ContextCompat.getColor(context, infoTextColor))
            textSize = 14f
            val h = SizeUtils.dp2px(16f)
            val v = SizeUtils.dp2px(10f)
            setPadding(h, v, h, v)
            background = GradientDrawable().apply {
                cornerRadius = SizeUtils.dp2px(20f).toFloat()
                setColor(if (infoBgColor == 0) Color.DKGRAY else ContextCompat.getColor(context, infoBgColor))
            }
            layoutDirection = if (isRTL) View.LAYOUT_DIRECTION_RTL else View.LAYOUT_DIRECTION_LTR
        }
        // Cancelling the last toast before making the new one is how a new toast replaces the one
        // showing. The reference is kept either way.
        if (!allowQueue) lastToast?.cancel()
        @Suppress("DEPRECATION")
        val toast = Toast(context.applicationContext).apply {
            // The toast is made on the application context, while the text view uses the caller's
            // context for its colours.
            this.duration = duration
            view = text
        }
        lastToast = toast
        return toast
    }

    class Config private constructor() {
        private var allowQueue = Toasty.allowQueue
        private var isRTL = Toasty.isRTL
        private var infoTextColor = Toasty.infoTextColor
        private var infoBgColor = Toasty.infoBgColor

        /** The toasts carry no icon, so there is nothing to tint. */
        fun tintIcon(tintIcon: Boolean): Config = this

        fun allowQueue(allowQueue: Boolean): Config {
            this.allowQueue = allowQueue
            return this
        }

        fun setRTL(isRTL: Boolean): Config {
            this.isRTL = isRTL
            return this
        }

        fun setInfoTextColor(@ColorRes color: Int): Config {
            infoTextColor = color
            return this
        }

        fun setInfoBgColor(@ColorRes color: Int): Config {
            infoBgColor = color
            return this
        }

        fun apply() {
            Toasty.allowQueue = allowQueue
            Toasty.isRTL = isRTL
            Toasty.infoTextColor = infoTextColor
            Toasty.infoBgColor = infoBgColor
        }

        companion object {
            @JvmStatic
            fun getInstance() = Config()
        }
    }
}

// Stand-in for AndroidAutoSize (me.jessyan.autosize), not served by any registry: only the members Bo calls.
package me.jessyan.autosize

import android.app.Application

/** Keeps the adaptation settings that AutoSize applies to each activity. */
class AutoSizeConfig private constructor() {
    var application: Application? = null
        internal set
    var isCustomFragment = false
        private set
    var autoAdaptStrategy: AutoAdaptStrategy? = null
        private set
    var isExcludeFontScale = false
        private set
    var isBaseOnWidth = true
        private set
    /**
     * Stays 0 until set here; AndroidAutoSize measures the screen at init.
     */
    var screenWidth = 0
        private set
    var screenHeight = 0
        private set
    var designWidthInDp = 0
        private set
    var designHeightInDp = 0
        private set
    var onAdaptListener: onAdaptListener? = null
        private set
    val unitsManager = UnitsManager()

    /**
     * Only stored: this stub never adapts fragments, whereas AndroidAutoSize registers fragment
     * callbacks to adapt them when true.
     */
    fun setCustomFragment(b: Boolean) = apply { isCustomFragment = b }
    fun setAutoAdaptStrategy(strategy: AutoAdaptStrategy) = apply { autoAdaptStrategy = strategy }
    fun setExcludeFontScale(b: Boolean) = apply { isExcludeFontScale = b }
    fun setBaseOnWidth(b: Boolean) = apply { isBaseOnWidth = b }
    fun setScreenWidth(px: Int) = apply { screenWidth = px }
    fun setScreenHeight(px: Int) = apply { screenHeight = px }
    fun setDesignWidthInDp(dp: Int) = apply { designWidthInDp = dp }
    fun setDesignHeightInDp(dp: Int) = apply { designHeightInDp = dp }
    fun setOnAdaptListener(listener: onAdaptListener) = apply { onAdaptListener = listener }

    companion object {
        private val sInstance = AutoSizeConfig()

        @JvmStatic
        fun getInstance(): AutoSizeConfig = sInstance
    }
}

/** Which units the adapted density applies to. */
class UnitsManager {
    var isSupportDP = true
        private set
    var isSupportSP = true
        private set

    fun setSupportDP(b: Boolean) = apply { isSupportDP = b }
    fun setSupportSP(b: Boolean) = apply { isSupportSP = b }
}

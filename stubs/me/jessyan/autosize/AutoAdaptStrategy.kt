// Stand-in for AndroidAutoSize (me.jessyan.autosize), not served by any registry: only the members Bo calls.
package me.jessyan.autosize

import android.app.Activity

interface AutoAdaptStrategy {
    fun applyAdapt(target: Any, activity: Activity)
}

/** Applies the global design-size density to every activity. */
class DefaultAutoAdaptStrategy : AutoAdaptStrategy {
    /**
     * Always global here; AndroidAutoSize honours CancelAdapt and CustomAdapt targets.
     */
    override fun applyAdapt(target: Any, activity: Activity) = AutoSize.autoConvertDensityOfGlobal(activity)
}

interface onAdaptListener {
    fun onAdaptBefore(target: Any?, activity: Activity?)
    fun onAdaptAfter(target: Any?, activity: Activity?)
}

// Stand-in for AndroidAutoSize (me.jessyan.autosize), not served by any registry: only the members Bo calls.
package me.jessyan.autosize

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle

object AutoSize {
    @JvmStatic
    fun initCompatMultiProcess(context: Context) = checkAndInit(context.applicationContext as Application)

    /** Once per process: every activity created from now on gets the configured strategy applied. */
    @JvmStatic
    fun checkAndInit(application: Application) {
        val config = AutoSizeConfig.getInstance()
        if (config.application != null) return
        config.application = application
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            // Applied only on creation here, while AndroidAutoSize applies it again each time an
            // activity starts.
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                val strategy = config.autoAdaptStrategy ?: return
                config.onAdaptListener?.onAdaptBefore(activity, activity)
                strategy.applyAdapt(activity, activity)
                config.onAdaptListener?.onAdaptAfter(activity, activity)
            }

            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    /**
     * Scales dp so the design size fills the screen: density = screen px / design dp, on the
     * width or the height as configured, on the activity's and the application's resources.
     */
    @Suppress("DEPRECATION")
    internal fun autoConvertDensityOfGlobal(activity: Activity) {
        val c = AutoSizeConfig.getInstance()
        val density = if (c.isBaseOnWidth) c.screenWidth.toFloat() / c.designWidthInDp
        else c.screenHeight.toFloat() / c.designHeightInDp
        val scaledDensity = if (c.isExcludeFontScale) density
        else density * activity.resources.configuration.fontScale
        val metrics = listOfNotNull(activity.resources.displayMetrics, c.application?.resources?.displayMetrics)
        for (dm in metrics) {
            if (c.unitsManager.isSupportDP) {
                dm.density = density
                dm.densityDpi = (density * 160).toInt()
            }
            if (c.unitsManager.isSupportSP) dm.scaledDensity = scaledDensity
        }
    }
}

// Stand-in for PanelSwitchHelper (com.effective.android.panel.utils), not served by any registry: only the members Bo calls.
package com.effective.android.panel.utils

import android.app.Activity
import com.blankj.utilcode.util.KeyboardUtils

fun hideSoftInput(activity: Activity) = KeyboardUtils.hideSoftInput(activity)

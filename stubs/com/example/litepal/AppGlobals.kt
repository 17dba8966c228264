// Stand-in for LitePal's (com.example.litepal fork) AppGlobals: the application object, found without prior init.
package com.example.litepal

import android.app.Application

object AppGlobals {
    private val mCurrent = Class.forName("android.app.ActivityThread").getMethod("currentApplication")

    @JvmStatic
    fun getApplication(): Application? = mCurrent.invoke(null) as Application?
}

/*
 * Gets the process's Application by calling the static ActivityThread.currentApplication through
 * reflection, and caches it in a static field so code without a Context can still reach one.
 * Before that lookup it makes a PackageParser$Package constructor accessible and sets the
 * hidden-API warning flag on the current ActivityThread. Each of these runs in its own try block.
 * languageContext passes the cached application to LocalHelper.
 */
package com.book.bo.weird.talk.ground.bo_context;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

import com.blankj.utilcode.util.ReflectUtils;
import com.book.bo.weird.talk.ground.utils.LocalHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class BoContext {
    /**
     * Stays null while a lookup fails, so each later getContext call tries again.
     */
    private static Application sApplication;

    private static void closeAndroidPDialog() {
        try {

            @SuppressLint("PrivateApi") Class<?> aClass = ReflectUtils.reflect("android.content.pm.PackageParser$Package").get();
            @SuppressLint("PrivateApi") Constructor<?> declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs even if the block above threw, because each block catches its own exceptions.
        try {
            Class<?> cls = ReflectUtils.reflect("android.app.ActivityThread").get();

            @SuppressLint("PrivateApi") Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            @SuppressLint("PrivateApi") Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            // Sets the flag on the ActivityThread instance returned by currentActivityThread, not
            // on the class.
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Application getContext() {
        if (sApplication == null) {
            try {
                //反射获得一个全局唯一的application
                closeAndroidPDialog();
                Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
                Method method = activityThreadClass.getMethod("currentApplication");
                // The receiver is null because currentApplication is static; if the cast or call
                // fails, the exception is only printed and the field stays null.
                sApplication = (Application) method.invoke(null, (Object[]) null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Can be null when reflection failed; languageContext passes this value on without
        // checking it.
        return sApplication;
    }

    //提供被本地语言化的上下文
    public static Context languageContext() {
        return LocalHelper.INSTANCE.languageContext(BoContext.getContext());
    }
}

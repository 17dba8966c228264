/*
 * Keeps the app's UI language as either Chinese or US English, saves the chosen language code with
 * SPUtils under LANGUAGE_KEY and applies it through AppCompatDelegate.setApplicationLocales. init
 * runs once, restoring the saved choice or falling back to the system language and then to
 * English. getCurrentLanguage fills the cached locale on demand if nothing has set it yet.
 * languageContext wraps a Context in that locale, and toToggle switches between the two languages,
 * then either runs a callback or restarts the activity without animation. Locales are compared by
 * language code only, so any Chinese locale counts as the Chinese choice.
 */
package com.book.bo.weird.talk.ground.utils

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.core.os.LocaleListCompat
import com.blankj.utilcode.util.LanguageUtils
import com.blankj.utilcode.util.SPUtils
import com.book.bo.weird.talk.ground.bo_context.BoContext
import java.util.Locale

object LocalHelper {

    private const val TAG = "LocalHelper"

    const val LANGUAGE_KEY = "language"

    /**
     * Cached choice; null until init, getCurrentLanguage or a toggle sets it.
     */
    private var currentLanguage: Locale? = null

    /**
     * Set on the first init call, so later calls do nothing even when they pass a different
     * locale.
     */
    private var isInit: Boolean = false

    @JvmStatic
    fun chinaTag(): Locale {
        return Locale.TRADITIONAL_CHINESE
    }

    @JvmStatic
    fun englishTag(): Locale {
        return Locale.US
    }

    /**
     * Does nothing when the cached code is already "zh". Only the language code is saved and
     * applied, so the region of TRADITIONAL_CHINESE never reaches setApplicationLocales.
     */
    private fun toChina() {
        val tag = chinaTag()
        if (currentLanguage?.language == tag.language) {
            return
        }
        currentLanguage = tag
        SPUtils.getInstance().put(LANGUAGE_KEY, tag.language)
        Log.d(TAG, "toChina: language ${tag.language}")
        Log.d(TAG, "toChina: currentLanguage ${currentLanguage?.language}")
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(tag.language))
    }

    /**
     * Mirror of toChina for English, which is saved and applied as "en".
     */
    private fun toEnglish() {
        val tag = englishTag()
        if (currentLanguage?.language == tag.language) {
            return
        }
        currentLanguage = tag
        SPUtils.getInstance().put(LANGUAGE_KEY, tag.language)
        Log.d(TAG, "toEnglish: language ${tag.language}")
        Log.d(TAG, "toEnglish: currentLanguage ${currentLanguage?.language}")
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(tag.language))
    }

    /**
     * Falls back to the system language, then US English, and only caches the result; it neither
     * saves nor applies it.
     */
    fun getCurrentLanguage(): Locale {
        if (currentLanguage == null) {
            currentLanguage = LanguageUtils.getSystemLanguage() ?: englishTag()
        }
        return currentLanguage!!
    }

    /**
     * An explicit lang is cached and applied but not written to SPUtils, and it skips the
     * supported-language check below.
     */
    fun init(lang: Locale? = null) {
        if (isInit) {
            return
        }
        isInit = true
        if (lang != null) {
            currentLanguage = lang
            lang.run {
                AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(language))
            }
            return
        }
        // Only a saved "zh" restores Chinese; any other stored value leads to the system language.
        val tag = SPUtils.getInstance().getString(LANGUAGE_KEY)
            .run {
                return@run if (equals(chinaTag().language)) {
                    chinaTag()
                } else {
                    LanguageUtils.getSystemLanguage() ?: englishTag()
                }
            }
        currentLanguage = tag
        Log.d(TAG, "init: language ${tag.language}")
        // For example, a French system gives "fr", index -1, so English is used; "en-GB" has code
        // "en", index 1, and is kept.
        val languageIndex = arrayOf(chinaTag().language, englishTag().language)
            .toList()
            .indexOf(currentLanguage?.language ?: "")
        if (languageIndex == -1) {
            currentLanguage = englishTag()
        }
        currentLanguage?.run {
            AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(language))
        }
    }

    /**
     * Copies the context's configuration rather than changing it, so only resources loaded through
     * the returned context use the chosen language.
     */
    fun languageContext(context: Context): Context {
        // ContextCompat.getContextForLanguage needs androidx.core 1.11+, so the chosen language
        // is applied here the same way.
        val config = Configuration(context.resources.configuration)
        config.setLocale(getCurrentLanguage())
        return context.createConfigurationContext(config)
    }

    /**
     * Chinese, or any code outside the two supported ones (including a null cache, index -1),
     * switches to English; English switches to Chinese.
     */
    fun toToggle(activity: AppCompatActivity, call: (() -> Unit)? = null) {
        Log.d(TAG, "toToggle: language ${currentLanguage?.language}")
        val languageIndex = arrayOf(chinaTag().language, englishTag().language)
            .toList()
            .indexOf(currentLanguage?.language ?: "")
        if (currentLanguage?.language == chinaTag().language || languageIndex == -1) {
            toEnglish()
        } else {
            toChina()
        }
        val configuration = BoContext.getContext().resources.configuration
        if (configuration?.locale != currentLanguage) {
            configuration?.setLocale(currentLanguage)
            val newConfig = Configuration(configuration)
            BoContext.getContext().createConfigurationContext(newConfig)
        }
        // When a callback is given, the caller refreshes the UI and the activity is not restarted.
        call?.run {
            invoke()
        }
        // Without a callback, restart the current page to apply the new language
        call ?: run {
            // The intent is read before finish so the same page restarts with its original extras.
            val intent = activity.intent
            activity.finish()
            // API 34 and later set a zero close and open animation per activity; older versions
            // use overridePendingTransition(0, 0), so the restart shows no animation.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                activity.overrideActivityTransition(
                    Activity.OVERRIDE_TRANSITION_CLOSE,
                    0,
                    0,
                )
            } else {
                @Suppress("DEPRECATION")
                activity.overridePendingTransition(0, 0)
            }

            activity.startActivity(intent)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                activity.overrideActivityTransition(
                    Activity.OVERRIDE_TRANSITION_OPEN,
                    0,
                    0,
                )
            } else {
                @Suppress("DEPRECATION")
                activity.overridePendingTransition(0, 0)
            }
        }
    }

}

/*
 * Keeps one crash report in the app preferences under a fixed key, and builds the calling-code
 * entry for the device's region. The "TW" fallback is listed in CountryCodingV2, so its !! cannot
 * throw when the device region is empty or unlisted.
 */
package com.book.bo.weird.talk.aid

import com.book.bo.weird.talk.aid.calling_code.CountryCodingV2
import com.book.bo.weird.talk.ground.utils.PreferenceAid
import java.util.Locale

object KKUtil {
    private const val KEY_CRASH = "bo_clash_info"

    /** The saved crash report, "" when there is none. */
    @JvmStatic
    fun getCrashInfo(): String = PreferenceAid.getInstance().getCustomAppProfile(KEY_CRASH) ?: ""

    /**
     * Each save replaces the previous report; KKCrashUtils calls this from its crash handler.
     */
    @JvmStatic
    fun saveCrash(info: String) = PreferenceAid.getInstance().addCustomAppProfile(KEY_CRASH, info)

    /** The device's region with its calling code; Taiwan when the region is unknown. */
    @JvmStatic
    fun createCurrentCountryCode(): CountryCodingV2 =
        CountryCodingV2.of(Locale.getDefault().country) ?: CountryCodingV2.of("TW")!!
}

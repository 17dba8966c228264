/*
 * Each setter turns a resource into a value, writes it into the inherited indicator config and
 * returns the indicator, so calls chain. Colours are resolved to ARGB ints at call time, and
 * dimensions to whole pixels.
 */
package com.book.bo.weird.talk.souvenir.sub_page

import android.content.Context
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.core.content.ContextCompat
import com.youth.banner.config.IndicatorConfig
import com.youth.banner.indicator.CircleIndicator

/** The banner's dots, set up from resources in a chain. */
class BananerCircleIndicator(context: Context) : CircleIndicator(context) {
    /**
     * getDimensionPixelSize rounds to whole pixels and gives at least one pixel for a nonzero
     * size.
     */
    private fun dimen(@DimenRes res: Int) = context.resources.getDimensionPixelSize(res)

    fun onNormalColor(@ColorRes res: Int) = apply { config.normalColor = ContextCompat.getColor(context, res) }

    fun onSelectedColor(@ColorRes res: Int) = apply { config.selectedColor = ContextCompat.getColor(context, res) }

    fun onNormalWidth(@DimenRes res: Int) = apply { config.normalWidth = dimen(res) }

    fun onSelectedWidth(@DimenRes res: Int) = apply { config.selectedWidth = dimen(res) }

    fun onIndicatorSpace(@DimenRes res: Int) = apply { config.indicatorSpace = dimen(res) }

    fun onMargins(margins: IndicatorConfig.Margins) = apply { config.margins = margins }
}

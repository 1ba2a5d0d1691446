/*
 * Compares two colors by their red, green and blue channels only, ignoring alpha; the default
 * percentage of 0.0 demands an exact match.
 */
package com.solsaren.poweredby.ui.common.extensions

import androidx.annotation.ColorInt

import kotlin.math.abs

internal fun @receiver:ColorInt Int.equalTo(@ColorInt color: Int, percentage: Double = 0.0): Boolean {

    val diffRed = abs(this.shr(16).and(0xff) - color.shr(16).and(0xff))
    val diffGreen = abs(this.shr(8).and(0xff) - color.shr(8).and(0xff))
    val diffBlue = abs(this.and(0xff) - color.and(0xff))

    val pctDiffRed = diffRed.toFloat() / 255
    val pctDiffGreen = diffGreen.toFloat() / 255
    val pctDiffBlue = diffBlue.toFloat() / 255

    // The mean channel difference is a fraction from 0 to 1. For example, red differing by 51 with
    // green and blue equal gives (0.2+0+0)/3 ≈ 0.067, which matches at 0.07 but not at 0.05.
    val totalDiff = (pctDiffRed + pctDiffGreen + pctDiffBlue) / 3

    return totalDiff <= percentage
}

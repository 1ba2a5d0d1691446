/*
 * Drives a collapsing-header effect from a NestedScrollView's scroll position: past a threshold
 * near the offer cutout, the brand image shrinks and the navigation bar slides down. Each scroll
 * event recomputes every range from current view heights and the callback's insets. The only state
 * kept between events is lightNavBarSet.
 */
package com.solsaren.poweredby.ui.utils

import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.math.MathUtils
import androidx.core.view.doOnLayout
import androidx.core.widget.NestedScrollView
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator
import com.solsaren.poweredby.ui.common.NavigationBarLayout
import com.solsaren.poweredby.ui.common.extensions.getDp
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min

class OfferNavBarScrollUtil(
    nestedScrollView: NestedScrollView,
    private val navBarLayout: NavigationBarLayout,
    private val brandImage: View,
    private val offerDetailCutout: ImageView,
    val callback: Callbacks
) : NestedScrollView.OnScrollChangeListener {

    /**
     * True between onNavBarShown and onNavBarHidden, so each callback fires once per crossing of
     * the top inset.
     */
    private var lightNavBarSet = false
    private val navBarInterpolator = LinearOutSlowInInterpolator()

    init {
        // Apply the initial scroll state once the nav bar has been laid out
        navBarLayout.doOnLayout {
            nestedScrollView.run {
                // Passing the current position as both new and old applies the present scroll once
                // heights are measured.
                onScrollChange(this, scrollX, scrollY, scrollX, scrollY)
            }
        }
    }

    override fun onScrollChange(
        v: NestedScrollView,
        scrollX: Int,
        scrollY: Int,
        oldScrollX: Int,
        oldScrollY: Int
    ) {
        val topInsets = callback.returnInsets()
        val navBarTotalHeight =
            navBarLayout.height + (navBarLayout.layoutParams as ConstraintLayout.LayoutParams).bottomMargin
        // Furthest scroll possible: content height minus viewport height.
        val maxScrollAvailable = v.getChildAt(0)!!.height - v.height
        val maxScrollRangeNeeded = max(brandImage.height, navBarTotalHeight + topInsets)
        val maxScrollRangeClamped = min(maxScrollAvailable, maxScrollRangeNeeded)

        // If the animation would run past the scroll end, the threshold moves back, never below 0;
        // available 1000, range 300, cutout at 800 gives 700.
        val thresholdY = if ((offerDetailCutout.y + maxScrollRangeClamped) > maxScrollAvailable) {
            max(0, maxScrollAvailable - maxScrollRangeClamped)
        } else offerDetailCutout.y.toInt()

        scaleBrandLogo(scrollY, thresholdY, min(maxScrollRangeClamped, brandImage.height))
        translateNavBar(
            scrollY,
            thresholdY,
            min(maxScrollRangeClamped, navBarTotalHeight),
            navBarTotalHeight, topInsets
        )
    }

    private fun scaleBrandLogo(scrollY: Int, thresholdY: Int, viewHeight: Int) {
        // Shrinking spans 0.75 of threshold to that plus viewHeight; threshold 400 and height 200
        // give 300 to 500, so scrollY 400 yields scale 0.5.
        val scaleMin = thresholdY * 0.75f
        val scaleMax = scaleMin + viewHeight
        val scalePercentage = 1 - getPercentage(scrollY, scaleMin, scaleMax)

        val clampedScale = MathUtils.clamp(scalePercentage, 0f, 1f)

        brandImage.scaleX = clampedScale
        brandImage.scaleY = clampedScale
    }

    private fun translateNavBar(
        scrollY: Int,
        thresholdY: Int,
        maxScrollAvailable: Int,
        viewHeight: Int,
        topInsets: Int
    ) {
        // Eased fraction of the range past the threshold, times the bar height, floored to whole
        // pixels.
        val y = floor(
            viewHeight * navBarInterpolator.getInterpolation(
                getPercentage(
                    scrollY,
                    thresholdY.toFloat(),
                    thresholdY + maxScrollAvailable.toFloat()
                )
            )
        )
        val clampedY = MathUtils.clamp(y, 0f, viewHeight.toFloat())
        navBarLayout.translationY = clampedY - getDp(1)

        if (navBarLayout.translationY >= topInsets && !lightNavBarSet) {
            lightNavBarSet = true
            callback.onNavBarShown()
        } else if (navBarLayout.translationY <= topInsets && lightNavBarSet) {
            lightNavBarSet = false
            callback.onNavBarHidden()
        }
    }

    /**
     * Linear position between the bounds; values outside 0 to 1 are clamped by callers.
     */
    private fun getPercentage(input: Int, minPercentage: Float, maxPercentage: Float): Float {
        return (input - minPercentage) / (maxPercentage - minPercentage)
    }

    interface Callbacks {
        fun onNavBarShown()
        fun onNavBarHidden()
        fun returnInsets(): Int
    }
}

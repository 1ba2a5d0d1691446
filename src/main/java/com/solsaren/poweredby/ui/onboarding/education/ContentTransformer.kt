/*
 * Keeps each ViewPager page fixed horizontally while it moves down by 30% of its height per page
 * of offset. It fades out faster when leaving to the left than when leaving to the right.
 */
package com.solsaren.poweredby.ui.onboarding.education

import android.view.View

import androidx.viewpager.widget.ViewPager

internal class ContentTransformer : ViewPager.PageTransformer {
    override fun transformPage(
        view: View,
        position: Float
    ) {
        val pageWidth = view.width
        val pageHeight = view.height
        // Cancels the pager's own horizontal scroll so the page stays in place.
        view.translationX = -pageWidth * position
        if (position <= 0) {
            // Example: position -0.3 gives alpha (0.6 - 0.3) / 0.6 = 0.5, and past -0.6 the page
            // is fully transparent.
            view.alpha = if (position < -LEFT_WEIGHT) 0F else (LEFT_WEIGHT + position) / LEFT_WEIGHT
            view.translationY = -pageHeight * position * VERTICAL_WEIGHT
        } else {
            view.alpha = if (position > RIGHT_WEIGHT) 0F else (RIGHT_WEIGHT - position) / RIGHT_WEIGHT
            view.translationY = pageHeight * position * VERTICAL_WEIGHT
        }
    }

    companion object {
        private const val LEFT_WEIGHT = 0.6f
        private const val RIGHT_WEIGHT = 0.8f
        private const val VERTICAL_WEIGHT = 0.3f
    }
}

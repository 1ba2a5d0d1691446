package com.solsaren.poweredby.ui.common.sliders

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.view.View

/**
 * The reveal that follows a completed slide: a ripple grows from the slider while the slider and
 * the watermark fade out and the offer card and brand image fade in; onEnd runs once it is over,
 * leaving the views as a revealed card binds them.
 */
object SliderAnimatorHelper {
    private const val DURATION = 400L

    fun slideToRevealAnimation(
        ripple: View,
        offerCard: View,
        brandImage: View,
        watermark: View,
        sliderView: View,
        onEnd: () -> Unit
    ) {
        ripple.visibility = View.VISIBLE
        offerCard.alpha = 0f
        brandImage.alpha = 0f
        offerCard.visibility = View.VISIBLE
        brandImage.visibility = View.VISIBLE
        AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofPropertyValuesHolder(
                    ripple,
                    PropertyValuesHolder.ofFloat(View.SCALE_X, 0f, 1f),
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, 0f, 1f),
                    PropertyValuesHolder.ofFloat(View.ALPHA, 1f, 0f)
                ),
                ObjectAnimator.ofFloat(sliderView, View.ALPHA, 1f, 0f),
                ObjectAnimator.ofFloat(watermark, View.ALPHA, 1f, 0f),
                ObjectAnimator.ofFloat(offerCard, View.ALPHA, 0f, 1f),
                ObjectAnimator.ofFloat(brandImage, View.ALPHA, 0f, 1f)
            )
            duration = DURATION
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    sliderView.visibility = View.INVISIBLE
                    watermark.visibility = View.INVISIBLE
                    ripple.visibility = View.INVISIBLE
                    sliderView.alpha = 1f
                    watermark.alpha = 1f
                    ripple.alpha = 1f
                    onEnd()
                }
            })
            start()
        }
    }
}

/*
 * Builds a heart-view animation by playing a shrinking and a growing scale animator together under
 * one spring interpolator for 1300 ms.
 */
package com.solsaren.poweredby.ui.favorites

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.view.View
import com.solsaren.poweredby.ui.feed.search.SearchAnimatorHelper
import com.solsaren.poweredby.ui.utils.SpringInterpolator

object HeartAnimatorHelper {
    fun getHeartAnimatorSet(view: View): AnimatorSet {
        val scaleDown = SearchAnimatorHelper.createScaleAnimator(view, makeLarger = false) as ValueAnimator
        val scaleUp = SearchAnimatorHelper.createScaleAnimator(view, makeLarger = true)
        val interpolator = SpringInterpolator(factor = 0.5f)

        return AnimatorSet().apply {
            // Setting the duration on the set applies it to both child animators, replacing their
            // own durations.
            duration = 1300
            playTogether(scaleDown, scaleUp)
            // Also applied to each child animator.
            setInterpolator(interpolator)
        }
    }
}

package com.solsaren.poweredby.ui.feed.search

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.view.View
import android.widget.EditText
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

/**
 * Animators of the search flow. An enter animation runs from the offset to the view's place, an
 * exit one from its place to the offset.
 */
object SearchAnimatorHelper {
    private const val SMALL_SCALE = 0.8f

    fun createAlphaAnimator(view: View, exit: Boolean): Animator =
        if (exit) ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f) else ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f)

    fun createScaleAnimator(view: View, makeLarger: Boolean): Animator {
        val (from, to) = if (makeLarger) SMALL_SCALE to 1f else 1f to SMALL_SCALE
        return ObjectAnimator.ofPropertyValuesHolder(
            view,
            PropertyValuesHolder.ofFloat(View.SCALE_X, from, to),
            PropertyValuesHolder.ofFloat(View.SCALE_Y, from, to)
        )
    }

    fun createTranslateAnimatorX(view: View, to: Int, isEnterTransition: Boolean): Animator =
        translate(view, View.TRANSLATION_X, to.toFloat(), isEnterTransition)

    fun createTranslateAnimatorY(view: View, to: Int, isEnterTransition: Boolean): Animator =
        translate(view, View.TRANSLATION_Y, to.toFloat(), isEnterTransition)

    private fun translate(view: View, property: android.util.Property<View, Float>, offset: Float, enter: Boolean): Animator =
        if (enter) ObjectAnimator.ofFloat(view, property, offset, 0f) else ObjectAnimator.ofFloat(view, property, 0f, offset)

    /**
     * Moves the hint colour between its current value and the given colour: towards it when
     * entering, back from it otherwise.
     */
    fun createHintColorAnimator(view: EditText, isEnterTransition: Boolean, @ColorRes textColor: Int): Animator {
        val current = view.currentHintTextColor
        val color = ContextCompat.getColor(view.context, textColor)
        return (if (isEnterTransition) ValueAnimator.ofArgb(current, color) else ValueAnimator.ofArgb(color, current)).apply {
            addUpdateListener { view.setHintTextColor(it.animatedValue as Int) }
        }
    }
}

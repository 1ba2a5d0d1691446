/*
 * Animates the search controls out when the search view leaves, as a Visibility transition fixed
 * to the out mode so that only onDisappear builds animators. It reads the views from the start
 * state and plays the cancel button, search hint and location field parts at once, with no delays.
 * The keyboard is hidden as soon as the set starts.
 */
package com.solsaren.poweredby.ui.feed.search

import android.animation.Animator
import android.animation.AnimatorSet
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.transition.TransitionValues
import androidx.transition.Visibility
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.common.extensions.getDp
import com.solsaren.poweredby.ui.utils.AbstractAnimatorListener
import com.solsaren.poweredby.ui.utils.UiUtil

internal class OffersSearchReturnTransition : Visibility() {

    init {
        mode = MODE_OUT
    }

    @Suppress("UNCHECKED_CAST")
    override fun onDisappear(
        sceneRoot: ViewGroup,
        view: View,
        startValues: TransitionValues?,
        endValues: TransitionValues?
    ): Animator? {
        // Without a start view there is nothing captured to animate, so null skips the transition.
        val startView = startValues?.view ?: return null
        val animators = listOfNotNull(
            cancelTextAnimator(startView),
            searchFieldAnimator(startView),
            locationFieldAnimator(startView)
        )
        return AnimatorSet().apply {
            playTogether(animators)

            addListener(object : AbstractAnimatorListener() {
                // The keyboard is hidden only when the view's context is itself an Activity; any
                // other context is skipped.
                override fun onAnimationStart(animation: Animator) {
                    (startView.context as? Activity)?.let(UiUtil::hideKeyboard)
                }
            })
        }
    }

    private fun cancelTextAnimator(view: View): Animator =
        AnimatorSet().apply {
            // The alpha ends at 170 ms while the slide runs 300 ms, so the button fades before it
            // stops moving; a missing button leaves an empty set.
            view.findViewById<TextView?>(R.id.cancelButton)?.let {
                val alphaAnimator = SearchAnimatorHelper.createAlphaAnimator(it, true)
                alphaAnimator.duration = CANCEL_BUTTON_ANIM_DURATION
                val translateAnimator = SearchAnimatorHelper.createTranslateAnimatorX(
                    view = it,
                    to = (-20).getDp(),
                    isEnterTransition = false
                )
                translateAnimator.duration = SEARCH_FIELD_ANIM_DURATION
                playTogether(alphaAnimator, translateAnimator)
            }
        }

    private fun searchFieldAnimator(view: View): Animator? =
        view.findViewById<EditText?>(R.id.searchTermFieldEditText)?.let {
            SearchAnimatorHelper.createHintColorAnimator(
                view = it,
                isEnterTransition = true,
                textColor = R.color.dosh_core_light_gray
            ).apply {
                // At 110 ms the hint change is the shortest part; the whole set lasts 300 ms, set
                // by the two slides.
                duration = FADE_OUT_ANIM_DURATION
            }
        }

    private fun locationFieldAnimator(view: View): Animator =
        AnimatorSet().apply {
            view.findViewById<LinearLayout?>(R.id.searchLocationField)?.let {
                val alphaAnimator = SearchAnimatorHelper.createAlphaAnimator(it, true)
                alphaAnimator.duration = FADE_OUT_ANIM_DURATION
                // Uses the same gap between the rows as the enter slide, with the flag reversed;
                // searchTermField must exist whenever the location field does.
                val searchTermField = view.findViewById<LinearLayout>(R.id.searchTermField)
                val translateAnimatorY = SearchAnimatorHelper.createTranslateAnimatorY(
                    view = it,
                    to = searchTermField.top - it.top,
                    isEnterTransition = false
                )
                translateAnimatorY.duration = SEARCH_FIELD_ANIM_DURATION
                playTogether(alphaAnimator, translateAnimatorY)
            }
        }

    companion object {
        private const val CANCEL_BUTTON_ANIM_DURATION = 170L
        private const val SEARCH_FIELD_ANIM_DURATION = 300L
        private const val FADE_OUT_ANIM_DURATION = 110L
    }
}

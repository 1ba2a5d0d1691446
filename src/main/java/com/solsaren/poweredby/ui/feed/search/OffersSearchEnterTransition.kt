/*
 * Animates the offers search screen in with one framework Transition. Its animator plays the
 * cancel button, search hint and location field animations together, then shows the keyboard on
 * whichever field should take input. The start and end captures store different numbers under one
 * key, so the two states always differ. Each part looks up its view by id and becomes an empty or
 * dropped animator when that view is absent, so the set still runs.
 */
package com.solsaren.poweredby.ui.feed.search

import android.animation.Animator
import android.animation.AnimatorSet
import android.transition.Transition
import android.transition.TransitionValues
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.VisibleForTesting
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.common.extensions.getDp
import com.solsaren.poweredby.ui.utils.AbstractAnimatorListener
import com.solsaren.poweredby.ui.utils.SpringInterpolator
import com.solsaren.poweredby.ui.utils.UiUtil

internal class OffersSearchEnterTransition : Transition() {

    override fun captureStartValues(transitionValues: TransitionValues?) {
        transitionValues?.values?.put(TRANSITION_KEY, 0F)
    }

    override fun captureEndValues(transitionValues: TransitionValues?) {
        transitionValues?.values?.put(TRANSITION_KEY, 1F)
    }

    @Suppress("UNCHECKED_CAST")
    override fun createAnimator(sceneRoot: ViewGroup?, startValues: TransitionValues?, endValues: TransitionValues?): Animator? {
        val view = endValues?.view ?: return null
        // listOfNotNull only drops the search hint animator when its field is missing; the other
        // two always return a set, possibly empty.
        val animators = listOfNotNull(
            cancelTextAnimator(view),
            searchFieldAnimator(view),
            locationFieldAnimator(view)
        )
        return AnimatorSet().apply {
            playTogether(animators)
            addListener(object : AbstractAnimatorListener() {
                override fun onAnimationEnd(animation: Animator) {
                    handleAnimationEnd(view)
                }
            })
        }
    }

    private fun cancelTextAnimator(view: View): Animator {
        return AnimatorSet().apply {
            val cancelButton = view.findViewById<TextView?>(R.id.cancelButton)
            if (cancelButton != null) {
                val alphaAnimator = SearchAnimatorHelper.createAlphaAnimator(cancelButton, false)
                val translateAnimator = SearchAnimatorHelper.createTranslateAnimatorX(
                    view = cancelButton,
                    to = (-20).getDp(),
                    isEnterTransition = true
                )
                playTogether(alphaAnimator, translateAnimator)
                // A duration set on the AnimatorSet applies to both children, so the alpha and the
                // slide each run 300 ms.
                duration = CANCEL_BUTTON_ANIM_DURATION
            }
        }
    }

    private fun searchFieldAnimator(view: View): Animator? {
        val searchField = view.findViewById<EditText?>(R.id.searchTermFieldEditText)
        return searchField?.let {
            SearchAnimatorHelper
                .createHintColorAnimator(
                    view = it,
                    isEnterTransition = false,
                    textColor = R.color.dosh_core_light_gray
                ).apply {
                    startDelay = SEARCH_FIELD_ANIM_DELAY
                    duration = SEARCH_FIELD_ANIM_DURATION
                }
        }
    }

    private fun locationFieldAnimator(view: View): Animator {
        return AnimatorSet().apply {
            val locationField = view.findViewById<LinearLayout?>(R.id.searchLocationField)
            if (locationField != null) {
                val alphaAnimator = SearchAnimatorHelper.createAlphaAnimator(locationField, false)
                val searchTermField = view.findViewById<LinearLayout>(R.id.searchTermField)
                // Slides by the gap between the two rows: a search term field top of 40 and a
                // location top of 100 give -60 px. searchTermField is read without a null check,
                // so it must exist whenever the location field does.
                val translateAnimatorY = SearchAnimatorHelper.createTranslateAnimatorY(
                    view = locationField,
                    to = searchTermField.top - locationField.top,
                    isEnterTransition = true
                )
                playTogether(alphaAnimator, translateAnimatorY)
                // The delay, duration and spring interpolator are set on the set, so they shape
                // both children together.
                startDelay = SEARCH_LOCATION_FIELD_ANIM_DELAY
                duration = SEARCH_LOCATION_FIELD_ANIM_DURATION
                interpolator = SpringInterpolator(0.8f)
            }
        }
    }

    @VisibleForTesting
    internal fun handleAnimationEnd(view: View?) {
        // An empty search term sends focus to the search term field. Any other case, including a
        // missing search field, goes to the location field, so "pizza" puts the keyboard on the
        // location field. A null view shows nothing.
        val textField = view?.findViewById<EditText?>(R.id.searchTermFieldEditText)
        val keyboardField = if (textField?.text?.isEmpty() == true) {
            view?.findViewById<EditText>(R.id.searchTermFieldEditText)
        } else {
            view?.findViewById<EditText>(R.id.searchLocationFieldEditText)
        }
        keyboardField?.let { UiUtil.showKeyboard(it) }
    }

    companion object {
        /**
         * Used only as the capture key; the durations and delays below are in milliseconds.
         */
        private const val TRANSITION_KEY = "OffersSearchEnterTransition"
        private const val CANCEL_BUTTON_ANIM_DURATION = 300L
        private const val SEARCH_FIELD_ANIM_DURATION = 320L
        private const val SEARCH_FIELD_ANIM_DELAY = 130L
        private const val SEARCH_LOCATION_FIELD_ANIM_DURATION = 300L
        private const val SEARCH_LOCATION_FIELD_ANIM_DELAY = 80L
    }
}

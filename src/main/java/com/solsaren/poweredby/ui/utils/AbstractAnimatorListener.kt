package com.solsaren.poweredby.ui.utils

import android.animation.Animator

/**
 * Class representing an animation listener where we don't need all the events derived from
 * the animation.
 * Methods that are not overridden are no-op
 */
abstract class AbstractAnimatorListener : Animator.AnimatorListener {

    /**
     * Empty bodies make every Animator.AnimatorListener callback optional for subclasses.
     */
    override fun onAnimationStart(animation: Animator) {}

    override fun onAnimationEnd(animation: Animator) {}

    override fun onAnimationCancel(animation: Animator) {}

    override fun onAnimationRepeat(animation: Animator) {}
}

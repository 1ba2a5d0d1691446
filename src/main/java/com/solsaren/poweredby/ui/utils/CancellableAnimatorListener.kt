/*
 * Adds onAnimator* hooks on top of AbstractAnimatorListener and drops the end hooks after a
 * cancel. cancelled is cleared at each start and set in onAnimationCancel, which Animator calls
 * before onAnimationEnd.
 */
package com.solsaren.poweredby.ui.utils

import android.animation.Animator

import androidx.annotation.CallSuper

/**
 * Animator Listener that provides a few functions above and beyond the standard animator listener, and
 * handles cancellation
 */
abstract class CancellableAnimatorListener : AbstractAnimatorListener() {

    private var cancelled = false

    override fun onAnimationStart(animation: Animator) {
        super.onAnimationStart(animation)
        cancelled = false
        onAnimatorStart(animation)
    }

    override fun onAnimationStart(animation: Animator?, isReverse: Boolean) {
        // The interface's default two-argument start forwards to the one-argument override, so
        // both onAnimatorStart hooks run; the two end methods chain the same way.
        super.onAnimationStart(animation, isReverse)
        cancelled = false
        animation?.let { onAnimatorStart(animation, isReverse) }
    }

    /**
     * Overrides must call super, or cancelled stays false and the end hooks still fire.
     */
    @CallSuper
    override fun onAnimationCancel(animation: Animator) {
        super.onAnimationCancel(animation)
        cancelled = true
        onAnimatorCanceled(animation)
    }

    final override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        if (!cancelled) {
            onAnimatorEnd(animation)
        }
    }

    final override fun onAnimationEnd(animation: Animator, isReverse: Boolean) {
        super.onAnimationEnd(animation, isReverse)
        if (!cancelled) {
            onAnimatorEnd(animation, isReverse)
        }
    }

    protected open fun onAnimatorStart(animator: Animator) { }

    protected open fun onAnimatorStart(animator: Animator, isReverse: Boolean) { }

    protected open fun onAnimatorEnd(animator: Animator) { }

    protected open fun onAnimatorCanceled(animator: Animator) { }

    protected open fun onAnimatorEnd(animator: Animator, isReverse: Boolean) { }

}

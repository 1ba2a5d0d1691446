package com.solsaren.poweredby.ui.utils

import android.animation.Animator
import android.view.View
import android.view.ViewTreeObserver

/**
 * Keeps the animators and pre-draw listeners a screen starts, so they can be cancelled and removed
 * together when its views go away.
 */
class PendingTaskManager {
    private val animators = mutableListOf<Animator>()
    private val preDrawListeners = mutableListOf<Pair<View, ViewTreeObserver.OnPreDrawListener>>()

    fun addPendingAnimator(animator: Animator) {
        animators.add(animator)
    }

    fun addPendingPreDrawListener(view: View, listener: ViewTreeObserver.OnPreDrawListener) {
        preDrawListeners.add(view to listener)
    }

    fun cancelPendingTasks() {
        animators.toList().forEach { it.cancel() }
        animators.clear()
        preDrawListeners.forEach { (view, listener) -> view.viewTreeObserver.removeOnPreDrawListener(listener) }
        preDrawListeners.clear()
    }
}

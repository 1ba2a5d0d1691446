/*
 * Shows queued toasts one at a time in a single ToastView. The head of entriesQueue is the toast
 * being shown: it is bound, slides in once the view is about to draw, and slides out after its
 * duration. When the view reports the slide-out finished, that entry leaves the queue and the next
 * one is prepared. Queue access is guarded by lock, and each pre-draw listener and animator is
 * registered with pendingTaskManager so clear() can cancel them.
 */
package com.solsaren.poweredby.ui.toast

import android.animation.Animator
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.cardview.widget.CardView
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.common.DraggableScrollView
import com.solsaren.poweredby.ui.common.extensions.gone
import com.solsaren.poweredby.ui.utils.AbstractAnimatorListener
import com.solsaren.poweredby.ui.utils.PendingTaskManager
import dosh.core.model.toast.ToastInfo
import java.util.LinkedList

class ToastManager(private val toastView: ToastView) : DraggableScrollView.SlideListener {
    private val lock = Any()
    private val entriesQueue = LinkedList<ToastInfo>()
    private val pendingTaskManager = PendingTaskManager()

    private var currentSlideInAnimator: Animator? = null
    private var currentSlideOutAnimator: Animator? = null
    /**
     * Set by prepareToShowToast; read for the slide-out delay and to remove the shown entry.
     */
    private lateinit var currentToastInfo: ToastInfo

    var topMargin: Int = 0
        set(value) {
            field = value

            // Applied only when rootCard's layout params support margins.
            val marginLP = toastView.findViewById<CardView>(R.id.rootCard).layoutParams as? ViewGroup.MarginLayoutParams
            marginLP?.topMargin = topMargin
        }

    init {
        toastView.gone()
    }

    fun showToast(toastInfo: ToastInfo) {
        synchronized(lock) {
            // An empty queue means nothing is on screen, so the toast starts at once; otherwise it
            // waits. With A showing, queueing B gives [A, B], and B appears after A slides out.
            if (entriesQueue.isEmpty()) {
                prepareToShowToast(toastInfo)
            }
            entriesQueue.addLast(toastInfo)
        }
    }

    fun clear() {
        synchronized(lock) {
            pendingTaskManager.cancelPendingTasks()
            entriesQueue.clear()
        }
    }

    override fun onSlideOutFinished() {
        // Detached so slide events are ignored until the next toast re-attaches this manager.
        toastView.slideListener = null
        currentSlideInAnimator?.cancel()
        currentSlideOutAnimator?.cancel()
        synchronized(lock) {
            // Removes the first equal entry, which is the head that was just shown.
            entriesQueue.removeFirstOccurrence(currentToastInfo)
            entriesQueue.firstOrNull()?.let {
                prepareToShowToast(it)
            }
        }
    }

    override fun onSlideInFinished() {
        // do nothing
    }

    private fun prepareToShowToast(toastInfo: ToastInfo) {
        currentToastInfo = toastInfo
        toastView.slideListener = this
        toastView.bind(toastInfo)
        // Start the slide-in once the view has been measured
        val preDrawListener = object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                // Removed first so the slide-in starts only once.
                toastView.viewTreeObserver.removeOnPreDrawListener(this)
                toastView.width
                toastView.height
                animateShowToast()
                return true
            }
        }
        toastView.viewTreeObserver.addOnPreDrawListener(preDrawListener)
        pendingTaskManager.addPendingPreDrawListener(toastView, preDrawListener)
    }

    internal fun animateShowToast() {
        toastView.slideInAnimator().apply {
            addListener(object : AbstractAnimatorListener() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    hideToast()
                }
            })
            pendingTaskManager.addPendingAnimator(this)
            currentSlideInAnimator = this
            start()
        }
    }

    private fun hideToast() {
        toastView.slideOutAnimator().apply {
            pendingTaskManager.addPendingAnimator(this)
            currentSlideOutAnimator = this
            // startDelay is in milliseconds, so a duration of 3000 keeps the toast up for 3 s
            // after it slides in.
            startDelay = currentToastInfo.duration
            start()
        }
    }
}

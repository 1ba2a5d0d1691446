/*
 * Base for trackers that find on-screen impressions. Subclasses supply getVisibleImpressions and
 * the start and stop hooks, and trackContentChanges pushes the current list to the listener, doing
 * nothing if none is set.
 */
package com.solsaren.poweredby.ui.tracking

import android.graphics.Rect
import android.view.View
import dosh.cae.event.ImpressionMetadata

abstract class ImpressionViewTracker {
    companion object {
        /**
         * One Rect is reused by every visibility check and overwritten by getGlobalVisibleRect.
         */
        private val clipRect = Rect()

        fun isViewVisibleForTracking(view: View, minPercentageVisible: Float = 0.5f): Boolean {
            val isRectVisible = view.getGlobalVisibleRect(clipRect)
            if (!isRectVisible) return false
            val visibleArea = clipRect.width() * clipRect.height()
            val viewArea = view.width * view.height
            // A 100x200 view with a 100x120 visible part gives 12000/20000 = 0.6, which passes the
            // 0.5 default.
            return (visibleArea.toDouble())/(viewArea.toDouble()) >= minPercentageVisible
        }
    }

    var impressionTrackerListener: ImpressionTrackerListener? = null

    abstract fun getVisibleImpressions(): List<ImpressionMetadata>

    abstract fun startTracking()
    abstract fun stopTracking()

    fun trackContentChanges() {
        val impressions = getVisibleImpressions()

        impressionTrackerListener?.onVisibleContentChanged(impressions)
    }
}

/*
 * Reports impressions for the visible rows of a RecyclerView. Start and stop attach or detach one
 * of two scroll listeners, chosen by useDefaultTracker, and either listener calls the base class's
 * trackContentChanges on each scroll. getVisibleImpressions collects, for each laid-out row that
 * passes the base visibility check, the entries the extractor returns for that adapter position.
 */
package com.solsaren.poweredby.ui.tracking.viewtrackers

import android.view.ViewGroup.LayoutParams
import android.view.ViewTreeObserver

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.solsaren.poweredby.ui.tracking.ImpressionExtractor
import com.solsaren.poweredby.ui.tracking.ImpressionViewTracker

import dosh.cae.event.ImpressionMetadata

/**
 * Class that is responsible for tracking views represented through a RecyclerView
 */
class RecyclerViewTracker(
    private val view: RecyclerView,
    private val trackingExtractor: ImpressionExtractor<Int>) :
    ImpressionViewTracker(), ViewTreeObserver.OnScrollChangedListener {

    private val onScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            trackContentChanges()
        }
    }

    override fun startTracking() {
        if (useDefaultTracker) {
            view.viewTreeObserver.addOnScrollChangedListener(this)
        } else {
            view.addOnScrollListener(onScrollListener)
        }
    }

    /**
     * useDefaultTracker is evaluated again here, so the layout manager and layout params must not
     * change between start and stop, or the other listener is the one removed.
     */
    override fun stopTracking() {
        if (useDefaultTracker) {
            view.viewTreeObserver?.removeOnScrollChangedListener(this)
        } else {
            view.removeOnScrollListener(onScrollListener)
        }
    }

    // Will be triggered every time the view tree scrolls.
    override fun onScrollChanged() {
        trackContentChanges()
    }

    /**
     * True for a missing or non-linear layout manager, or when the list wraps its content along
     * its scroll axis; scrolls anywhere in the view tree, such as an enclosing scroll container,
     * are then caught instead of the list's own onScrolled.
     */
    private val useDefaultTracker: Boolean
        get() {
            val layoutManager = view.layoutManager
            return if (layoutManager !is LinearLayoutManager) {
                true
            } else if (layoutManager.orientation == LinearLayoutManager.VERTICAL) {
                view.layoutParams.height == LayoutParams.WRAP_CONTENT
            } else {
                view.layoutParams.width == LayoutParams.WRAP_CONTENT
            }
        }

    override fun getVisibleImpressions(): List<ImpressionMetadata> {
        val manager = view.layoutManager as? LinearLayoutManager ?: return listOf()
        val firstVisibleIndex = manager.findFirstVisibleItemPosition()
        val lastVisibleIndex = manager.findLastVisibleItemPosition()
        // Either index is NO_POSITION when nothing is laid out, e.g. with an empty adapter, which
        // gives an empty list; for first 3 and last 6, positions 3 through 6 are checked.
        if (firstVisibleIndex != RecyclerView.NO_POSITION && lastVisibleIndex != RecyclerView.NO_POSITION) {
            val impressions = mutableListOf<ImpressionMetadata>()
            for (index in firstVisibleIndex..lastVisibleIndex) {
                manager.findViewByPosition(index)?.let { visibleView ->
                    if (ImpressionViewTracker.isViewVisibleForTracking(visibleView)) {
                        impressions.addAll(trackingExtractor.getTrackingInfo(index))
                    }
                }
            }
            return impressions
        }
        return listOf()
    }
}

/*
 * Builds a RecyclerViewTracker over the given list and extractor and returns it typed as the base
 * ImpressionViewTracker, so callers start and stop tracking through that base type.
 */
package com.solsaren.poweredby.ui.tracking

import androidx.recyclerview.widget.RecyclerView

import com.solsaren.poweredby.ui.tracking.viewtrackers.RecyclerViewImpressionExtractor
import com.solsaren.poweredby.ui.tracking.viewtrackers.RecyclerViewTracker

/**
 * Creates the impression view tracker used for a RecyclerView.
 */
object ImpressionViewTrackerFactory {

    fun getImpressionViewTracker(recyclerView: RecyclerView, impressionExtractor: RecyclerViewImpressionExtractor<Int>): ImpressionViewTracker {
        return RecyclerViewTracker(recyclerView, impressionExtractor)
    }

}

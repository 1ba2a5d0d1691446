/*
 * Gets impression metadata for one inline header row, keyed by adapter position, by asking that
 * row's view holder for its visible impressions.
 */
package com.solsaren.poweredby.ui.feed.inline

import androidx.recyclerview.widget.RecyclerView
import com.solsaren.poweredby.ui.feed.ImpressionTrackingViewHolder
import com.solsaren.poweredby.ui.tracking.viewtrackers.RecyclerViewImpressionExtractor
import dosh.cae.event.ImpressionMetadata

internal class InlineHeaderImpressionExtractor(
    private val recyclerView: RecyclerView,
    private val inlineHeaderFeedAdapter: InlineHeaderFeedAdapter
) : RecyclerViewImpressionExtractor<Int> {

    override fun getTrackingInfo(key: Int): List<ImpressionMetadata> {
        val items = ArrayList<ImpressionMetadata>()
        // The result is an empty list when the position is outside the items, when no holder is
        // laid out there, or when the holder does not track impressions.
        val item = inlineHeaderFeedAdapter.items.getOrNull(key)
        if (item != null) {
            val holder = recyclerView.findViewHolderForLayoutPosition(key) as? ImpressionTrackingViewHolder<*, *>
            holder?.getVisibleImpressions()?.let { impressions -> items.addAll(impressions) }
        }
        return items
    }
}

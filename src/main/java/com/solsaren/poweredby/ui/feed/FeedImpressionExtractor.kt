/*
 * Turns a feed position into the impression metadata that its on-screen view holder reports as
 * visible, for the feed's impression view tracker.
 */
package com.solsaren.poweredby.ui.feed

import androidx.recyclerview.widget.RecyclerView
import com.solsaren.poweredby.ui.tracking.viewtrackers.RecyclerViewImpressionExtractor
import dosh.cae.event.ImpressionMetadata
import dosh.core.ui.common.adapter.GenericAdapter

class FeedImpressionExtractor(private val recyclerView: RecyclerView,
                              private val adapter: GenericAdapter<*, *>)
    : RecyclerViewImpressionExtractor<Int> {
    override fun getTrackingInfo(position: Int): List<ImpressionMetadata> {
        val trackingInfo = arrayListOf<ImpressionMetadata>()
        // The list stays empty when the position is past the adapter's items, when no holder is
        // laid out there, or when the holder is not an ImpressionTrackingViewHolder.
        adapter.items.getOrNull(position)
                ?.let {
                    recyclerView.findViewHolderForLayoutPosition(position)
                            ?.let { it as? ImpressionTrackingViewHolder<*, *> }
                            ?.getVisibleImpressions()
                            ?.let { impressionMetadata ->
                                trackingInfo.addAll(impressionMetadata)
                            }
                }
        return trackingInfo
    }
}

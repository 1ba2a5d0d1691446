/*
 * Supplies the feed row for a section margin: create inflates the separator layout without
 * attaching it to the parent, and the holder has nothing to bind beyond what its base class does.
 */
package com.solsaren.poweredby.ui.feed.viewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.feed.FeedItemWrapper
import com.solsaren.poweredby.ui.feed.FeedListener
import com.solsaren.poweredby.ui.feed.ImpressionTrackingViewHolder
import dosh.cae.event.ImpressionMetadata

class SeparatorViewHolder(itemView: View) : ImpressionTrackingViewHolder<FeedItemWrapper.SectionMargin, FeedListener>(itemView) {

    /**
     * Returning null means the margin row contributes no impression metadata.
     */
    override fun getVisibleImpressions(): List<ImpressionMetadata>? = null

    companion object {
        fun create(layoutInflater: LayoutInflater, parent: ViewGroup): SeparatorViewHolder {
            val view = layoutInflater.inflate(R.layout.dosh_feed_separator, parent, false)
            return SeparatorViewHolder(view)
        }
    }
}

/*
 * Inflates the feed's section margin layout as a spacer row; it adds no binding of its own beyond
 * the base class and never reports impressions.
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

internal class SectionMarginViewHolder(itemView: View) :
    ImpressionTrackingViewHolder<FeedItemWrapper.SectionMargin, FeedListener>(itemView) {

    companion object {
        fun create(layoutInflater: LayoutInflater, parent: ViewGroup): SectionMarginViewHolder {
            val view = layoutInflater.inflate(R.layout.dosh_feed_section_margin, parent, false)
            return SectionMarginViewHolder(view)
        }
    }

    /**
     * A null result means this spacer contributes no impression entries.
     */
    override fun getVisibleImpressions(): List<ImpressionMetadata>? = null
}

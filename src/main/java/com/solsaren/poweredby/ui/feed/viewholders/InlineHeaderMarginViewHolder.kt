/*
 * Supplies the feed row for the inline header margin item, which carries no data. create inflates
 * its layout without attaching it, and the class keeps the base bind unchanged.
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

class InlineHeaderMarginViewHolder(itemView: View): ImpressionTrackingViewHolder<FeedItemWrapper.HeaderItem.InlineHeaderMargin, FeedListener>(itemView) {

    companion object {
        fun create(layoutInflater: LayoutInflater, parent: ViewGroup): InlineHeaderMarginViewHolder {
            return InlineHeaderMarginViewHolder(layoutInflater.inflate(R.layout.dosh_feed_inline_header_margin, parent, false))
        }
    }

    /**
     * Always returns null, so this row never adds impressions.
     */
    override fun getVisibleImpressions(): List<ImpressionMetadata>?
        = null
}

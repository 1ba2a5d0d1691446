/*
 * Shows a bouncing-dots indicator as the feed's loading row. The dots are made visible when the
 * row attaches to the window and hidden when the holder is recycled. Each reuse therefore shows
 * them again only once the row is attached. The row never reports impressions.
 */
package com.solsaren.poweredby.ui.feed.viewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.common.BouncingDotsView
import com.solsaren.poweredby.ui.common.extensions.gone
import com.solsaren.poweredby.ui.common.extensions.visible
import com.solsaren.poweredby.ui.feed.FeedItemWrapper
import com.solsaren.poweredby.ui.feed.FeedListener
import com.solsaren.poweredby.ui.feed.ImpressionTrackingViewHolder

import dosh.cae.event.ImpressionMetadata

class LoadingViewHolder(itemView: View) : ImpressionTrackingViewHolder<FeedItemWrapper.Loading, FeedListener>(itemView) {

    private val bouncingDots: BouncingDotsView = itemView.findViewById(R.id.bouncingDots)

    /**
     * Returns null in every case, so the loading row adds nothing to impression tracking.
     */
    override fun getVisibleImpressions(): List<ImpressionMetadata>? = null

    companion object {
        fun create(layoutInflater: LayoutInflater, parent: ViewGroup): LoadingViewHolder {
            return LoadingViewHolder(layoutInflater.inflate(R.layout.dosh_feed_section_loading, parent, false))
        }
    }

    override fun onViewAttachedToWindow(wrapperItem: FeedItemWrapper.Loading) {
        super.onViewAttachedToWindow(wrapperItem)
        // Dots are shown after the base attach handling runs.
        bouncingDots.visible()
    }

    override fun recycle() {
        super.recycle()
        // Hidden after the base recycle; the next attach makes them visible again.
        bouncingDots.gone()
    }
}

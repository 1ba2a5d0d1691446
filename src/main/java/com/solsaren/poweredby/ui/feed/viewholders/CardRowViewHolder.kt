/*
 * Shows a feed row of two CardItemViews side by side, bound from a CardRow wrapper. bind gives
 * each card the row's shared instant-offer flag, locked flag and listener. When there is no right
 * item, the right card is hidden with invisible instead of gone. getVisibleImpressions builds one
 * view-event impression per card item in lastWrapperItem, not from the views' state.
 */
package com.solsaren.poweredby.ui.feed.viewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.common.extensions.invisible
import com.solsaren.poweredby.ui.common.extensions.visible
import com.solsaren.poweredby.ui.feed.FeedItemWrapper
import com.solsaren.poweredby.ui.feed.FeedListener
import com.solsaren.poweredby.ui.feed.ImpressionTrackingViewHolder
import dosh.cae.event.ImpressionMetadata

internal class CardRowViewHolder(itemView: View) : ImpressionTrackingViewHolder<FeedItemWrapper.CardRow, FeedListener>(itemView) {
    private val leftCardItemView: CardItemView = itemView.findViewById(R.id.leftCardItemView)
    private val rightCardItemView: CardItemView = itemView.findViewById(R.id.rightCardItemView)

    companion object {
        fun create(
            layoutInflater: LayoutInflater,
            parent: ViewGroup
        ): CardRowViewHolder =
            layoutInflater.inflate(R.layout.dosh_feed_section_card_row, parent, false).let { CardRowViewHolder(it) }
    }

    override fun bind(
        wrapperItem: FeedItemWrapper.CardRow,
        listener: FeedListener
    ) {
        super.bind(wrapperItem, listener)

        wrapperItem.left
            .also { leftCardItemView.bind(it, wrapperItem.instantOffersIconFeatureAllowed, wrapperItem.locked, listener) }

        wrapperItem.right
            ?.let {
                // Made visible again before binding, because a recycled holder may have hidden it
                // for a row that had no right item.
                rightCardItemView.visible()
                rightCardItemView.bind(it, wrapperItem.instantOffersIconFeatureAllowed, wrapperItem.locked, listener)
            } ?: rightCardItemView.invisible()
    }

    /**
     * Returns zero, one or two impressions: one for left and one for right, each only when present
     * and each with a null scope id. The list is empty while lastWrapperItem is null.
     */
    override fun getVisibleImpressions(): List<ImpressionMetadata> {

        val impressions = mutableListOf<ImpressionMetadata>()

        lastWrapperItem?.left?.let {
            impressions.add(ImpressionMetadata(itemId = it.id, eventType = CONTENT_FEED_ITEM_VIEW_EVENT_NAME, scopeId = null, analytics = it.analytics))
        }

        lastWrapperItem?.right?.let {
            impressions.add(ImpressionMetadata(itemId = it.id, eventType = CONTENT_FEED_ITEM_VIEW_EVENT_NAME, scopeId = null, analytics = it.analytics))
        }

        return impressions
    }
}

/*
 * Hosts a `CardItemView` that is built in code instead of inflated from a layout, and passes each
 * bound card to it together with the instant-offers flag, the locked flag and the listener. The
 * view does all of the card's drawing and click wiring. The holder itself only adds a single
 * impression per card, keyed by the item id.
 */
package com.solsaren.poweredby.ui.feed.viewholders.items

import android.view.LayoutInflater
import com.solsaren.poweredby.ui.feed.FeedItemWrapper.SectionItem
import com.solsaren.poweredby.ui.feed.FeedListener
import com.solsaren.poweredby.ui.feed.ImpressionTrackingViewHolder
import com.solsaren.poweredby.ui.feed.viewholders.CardItemView
import dosh.cae.event.ImpressionMetadata

class CardViewHolder(itemView: CardItemView) :
    ImpressionTrackingViewHolder<SectionItem.Card, FeedListener>(itemView) {

    companion object {
        /**
         * No parent is needed because the view is constructed directly from the inflater's
         * context.
         */
        fun create(layoutInflater: LayoutInflater) =
            CardViewHolder(CardItemView(layoutInflater.context))
    }

    /**
     * Keeps the constructor parameter typed as `CardItemView`, so `bind` can call the view's own
     * bind without a cast.
     */
    private val cardItemView = itemView

    override fun bind(wrapperItem: SectionItem.Card, listener: FeedListener) {
        super.bind(wrapperItem, listener)
        cardItemView.bind(
            wrapperItem.item,
            wrapperItem.instantOffersIconFeatureAllowed,
            wrapperItem.locked,
            listener
        )
    }

    override fun getVisibleImpressions(): List<ImpressionMetadata>? {
        val item = lastWrapperItem?.item ?: return null

        return listOf(
            ImpressionMetadata(
                item.id,
                CONTENT_FEED_ITEM_VIEW_EVENT_NAME,
                null,
                item.analytics
            )
        )
    }
}

/*
 * Wraps a CardItemView that renders a time-based offer card. Clicks reach the feed listener only
 * when the item carries an action. The card reports the same single-item view impression as the
 * other feed rows, and its content binding is delegated to CardItemView.bind.
 */
package com.solsaren.poweredby.ui.feed.viewholders.items

import android.view.LayoutInflater
import com.solsaren.poweredby.ui.feed.FeedItemWrapper
import com.solsaren.poweredby.ui.feed.FeedListener
import com.solsaren.poweredby.ui.feed.ImpressionTrackingViewHolder
import com.solsaren.poweredby.ui.feed.viewholders.CardItemView
import dosh.cae.event.ImpressionMetadata

class TimeBaseOfferCardViewHolder(itemView: CardItemView) :
    ImpressionTrackingViewHolder<FeedItemWrapper.SectionItem.TimeBasedCard, FeedListener>(itemView) {

    private val cardItemView = itemView

    override fun bind(wrapperItem: FeedItemWrapper.SectionItem.TimeBasedCard, listener: FeedListener) {
        super.bind(wrapperItem, listener)

        val item = wrapperItem.item
        // Only items with a non-null action get a click listener. The let hands the lambda a
        // non-null action to pass on.
        item.action?.let { safeAction ->
            itemView.setOnClickListener {
                listener.onFeedItemActionClicked(safeAction, item.analytics)
            }
        }

        // The whole wrapper, not just its item, goes to the card view.
        cardItemView.bind(wrapperItem)
    }

    /**
     * Returns one impression for the last held item, or null if none is held.
     */
    override fun getVisibleImpressions(): List<ImpressionMetadata>? {
        val item = lastWrapperItem?.item
        return if (item != null) {
            listOf(
                ImpressionMetadata(
                    item.id,
                    CONTENT_FEED_ITEM_VIEW_EVENT_NAME,
                    null,
                    item.analytics
                )
            )
        } else {
            null
        }
    }

    companion object {
        /**
         * The card view is built in code from the inflater's context instead of being inflated
         * from a layout, so no parent is needed.
         */
        fun create(layoutInflater: LayoutInflater): TimeBaseOfferCardViewHolder {
            return TimeBaseOfferCardViewHolder(CardItemView(layoutInflater.context))
        }
    }
}

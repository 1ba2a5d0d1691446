/*
 * Shows a share button in the feed. bind sets the button text from the wrapped item and forwards
 * clicks to listener.onShareClicked with that item. getVisibleImpressions reports a single
 * feed-item impression for that item. create inflates the layout without attaching it.
 */
package com.solsaren.poweredby.ui.feed.viewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.common.ShareButton
import com.solsaren.poweredby.ui.feed.FeedItemWrapper
import com.solsaren.poweredby.ui.feed.FeedListener
import com.solsaren.poweredby.ui.feed.ImpressionTrackingViewHolder

import dosh.cae.event.ImpressionMetadata

class OfferShareViewHolder(itemView: View) :
    ImpressionTrackingViewHolder<FeedItemWrapper.OfferShare, FeedListener>(itemView) {

    private val shareButton: ShareButton = itemView.findViewById(R.id.shareButton)

    override fun bind(wrapperItem: FeedItemWrapper.OfferShare, listener: FeedListener) {
        super.bind(wrapperItem, listener)

        val item = wrapperItem.item
        shareButton.updateShareButtonText(item.buttonTitle)
        // The listener is replaced on each bind, so a click shares the currently bound item.
        shareButton.setOnShareButtonClickListener {
            listener.onShareClicked(item)
        }
    }

    override fun getVisibleImpressions(): List<ImpressionMetadata>? {
        // Returns null, not an empty list, when lastWrapperItem or its item is null.
        return lastWrapperItem?.item?.let {
            listOf(
                ImpressionMetadata(
                    id = it.id,
                    event = CONTENT_FEED_ITEM_VIEW_EVENT_NAME,
                    analytics = it.analytics
                )
            )
        }
    }

    companion object {
        fun create(layoutInflater: LayoutInflater, parent: ViewGroup): OfferShareViewHolder {
            val itemView = layoutInflater.inflate(R.layout.dosh_feed_section_item_offer_share, parent, false)
            return OfferShareViewHolder(itemView)
        }
    }
}

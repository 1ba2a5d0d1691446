/*
 * Shows brand information in a feed row by giving view setup to BrandInfoViewHolderHelper, whose
 * itemView becomes this holder's view. bind adds a click listener only when the item has an action
 * and then lets the helper fill the views. getVisibleImpressions reports a single impression for
 * lastWrapperItem's item.
 */
package com.solsaren.poweredby.ui.feed.viewholders

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.CallSuper
import com.solsaren.poweredby.ui.common.BrandInfoViewHolderHelper
import com.solsaren.poweredby.ui.feed.FeedItemWrapper
import com.solsaren.poweredby.ui.feed.FeedListener
import com.solsaren.poweredby.ui.feed.ImpressionTrackingViewHolder
import dosh.cae.event.ImpressionMetadata

internal class BrandInfoViewHolder(private val helper: BrandInfoViewHolderHelper) :
    ImpressionTrackingViewHolder<FeedItemWrapper.BrandInfo, FeedListener>(helper.itemView) {

    /**
     * Subclasses that override bind must call this version, so the click wiring and the helper
     * binding still run.
     */
    @CallSuper
    override fun bind(wrapperItem: FeedItemWrapper.BrandInfo, listener: FeedListener) {
        super.bind(wrapperItem, listener)

        val item = wrapperItem.item
        // The click handler captures this item's action and analytics when bind runs, so a tap
        // reports the values from that bind.
        item.action?.let { action ->
            itemView.setOnClickListener {
                listener.onFeedItemActionClicked(action, item.analytics)
            }
        }

        // The helper gets the whole wrapper, not only the item, and fills the views after the
        // click wiring is set.
        helper.bind(wrapperItem)
    }

    override fun getVisibleImpressions(): List<ImpressionMetadata>? {
        val wrapper = lastWrapperItem ?: return null
        val item = wrapper.item ?: return null
        val impressionMetadata = ImpressionMetadata(
            item.id,
            CONTENT_FEED_ITEM_VIEW_EVENT_NAME,
            null,
            item.analytics
        )
        // The list has one element because the row holds one brand item.
        return listOf(impressionMetadata)
    }

    companion object {
        fun create(layoutInflater: LayoutInflater, parent: ViewGroup): BrandInfoViewHolder {
            // The helper is built from the inflater and parent and supplies the itemView this
            // holder wraps.
            return BrandInfoViewHolder(
                BrandInfoViewHolderHelper(layoutInflater, parent)
            )
        }
    }
}

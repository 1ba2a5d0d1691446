/*
 * Pages through welcome offer items in a looping pager and reports impression data for them by
 * position. Each wrapper class maps to a view holder factory, and getTrackingInfo turns the item
 * at a given adapter position into impression metadata.
 */
package com.solsaren.poweredby.ui.feed.viewholders.welcomeoffer.modal

import android.content.Context
import android.view.ViewGroup
import com.solsaren.poweredby.ui.common.pager.LoopRecyclerViewPager
import com.solsaren.poweredby.ui.feed.ImpressionTrackingViewHolder
import com.solsaren.poweredby.ui.tracking.viewtrackers.RecyclerViewImpressionExtractor
import dosh.cae.event.ImpressionMetadata
import dosh.core.ui.common.adapter.GenericListener
import dosh.core.ui.common.adapter.GenericViewHolder

class WelcomeOffersAdapter(context: Context, listener: Listener) :
    LoopRecyclerViewPager.PagerAdapter<WelcomeOfferItemWrapper, WelcomeOffersAdapter.Listener>(context, listener), RecyclerViewImpressionExtractor<Int> {

    interface Listener : GenericListener<WelcomeOfferItemWrapper> {
        /**
         * The default empty body lets implementers skip click handling.
         */
        override fun onItemClicked(wrapperItem: WelcomeOfferItemWrapper) {}
    }

    override fun getViewHolderCreators(): Map<Class<out WelcomeOfferItemWrapper>, (ViewGroup) -> GenericViewHolder<out WelcomeOfferItemWrapper, out GenericListener<WelcomeOfferItemWrapper>>> {
        // Only Item wrappers have a creator, so this map holds a single view holder type.
        return mapOf(
            WelcomeOfferItemWrapper.Item::class.java to { viewGroup -> WelcomeOfferBrandViewHolder.create(layoutInflater, viewGroup) }
        )
    }

    override fun getTrackingInfo(key: Int): List<ImpressionMetadata> {
        val impressions = mutableListOf<ImpressionMetadata>()
        // The key is an adapter position; a position out of range or holding a non-Item wrapper
        // yields an empty list.
        val item = items.getOrNull(key) as? WelcomeOfferItemWrapper.Item

        // At most one impression is produced per position, tagged with the content feed item view
        // event name and carrying the item's analytics.
        item?.item?.let { item ->
            impressions += ImpressionMetadata(
                item.id,
                ImpressionTrackingViewHolder.CONTENT_FEED_ITEM_VIEW_EVENT_NAME,
                null,
                item.analytics
            )
        }

        return impressions
    }
}

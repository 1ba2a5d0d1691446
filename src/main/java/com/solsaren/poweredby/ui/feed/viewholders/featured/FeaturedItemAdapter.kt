package com.solsaren.poweredby.ui.feed.viewholders.featured

import android.content.Context
import android.view.ViewGroup
import com.solsaren.poweredby.ui.common.pager.LoopRecyclerViewPager
import com.solsaren.poweredby.ui.feed.ImpressionTrackingViewHolder
import com.solsaren.poweredby.ui.tracking.viewtrackers.RecyclerViewImpressionExtractor
import dosh.cae.event.ImpressionMetadata
import dosh.core.SectionContentItem
import dosh.core.model.UrlAction
import dosh.core.model.feed.Analytic
import dosh.core.ui.common.adapter.GenericListener
import dosh.core.ui.common.adapter.GenericViewHolder

/**
 * Pager adapter for featured feed items in a LoopRecyclerViewPager, which also supplies impression
 * data by position. View holders come from a map keyed by wrapper class, and
 * FeaturedItemWrapper.Item is the only class with an entry. getTrackingInfo uses its Int key as an
 * index into items, and turns an Item's content into one impression record.
 */
class FeaturedItemAdapter(context: Context, listener: Listener) :
    LoopRecyclerViewPager.PagerAdapter<FeaturedItemWrapper, FeaturedItemAdapter.Listener>(context, listener), RecyclerViewImpressionExtractor<Int> {

    interface Listener : GenericListener<FeaturedItemWrapper> {
        fun onBoost(item: SectionContentItem.ContentFeedItemFeatured)
        fun onClicked(action: UrlAction?, analytics: List<Analytic>?)

        /**
         * The default generic item click does nothing, so implementers handle taps through
         * onClicked and boosts through onBoost.
         */
        override fun onItemClicked(wrapperItem: FeaturedItemWrapper) {}
    }

    override fun getViewHolderCreators(): Map<Class<out FeaturedItemWrapper>, ((ViewGroup) -> GenericViewHolder<out FeaturedItemWrapper, out GenericListener<FeaturedItemWrapper>>)> {
        val creators = hashMapOf<Class<out FeaturedItemWrapper>, ((ViewGroup) -> GenericViewHolder<out FeaturedItemWrapper, out GenericListener<FeaturedItemWrapper>>)>()
        // Any other FeaturedItemWrapper subtype has no creator in this map.
        creators[FeaturedItemWrapper.Item::class.java] = {
            parent -> FeaturedItemCalloutViewHolder.create(layoutInflater, parent)
        }

        return creators
    }

    override fun getTrackingInfo(key: Int): List<ImpressionMetadata> {
        val trackingInfo = mutableListOf<ImpressionMetadata>()
        (items.getOrNull(key) as? FeaturedItemWrapper.Item)?.item?.let {
            trackingInfo += ImpressionMetadata(
                it.id,
                ImpressionTrackingViewHolder.CONTENT_FEED_ITEM_VIEW_EVENT_NAME,
                null,
                it.analytics
            )
        }
        return trackingInfo
    }
}

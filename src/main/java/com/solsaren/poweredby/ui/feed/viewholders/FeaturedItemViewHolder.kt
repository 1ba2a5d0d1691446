/*
 * Shows a featured carousel (FeaturedItemsView) as a single feed row. create builds that view in
 * code, with a height taken from the display size. bind wires the carousel's callbacks through to
 * the FeedListener, sets the auto-scroll flag, then binds the section's items. Auto-scroll is
 * stopped on recycle and onStop and restarted on onStart, and impressions are read straight from
 * the carousel.
 */
package com.solsaren.poweredby.ui.feed.viewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import androidx.recyclerview.widget.RecyclerView
import com.solsaren.poweredby.ui.common.extensions.dp
import com.solsaren.poweredby.ui.feed.FeedAdapter
import com.solsaren.poweredby.ui.feed.FeedItemWrapper
import com.solsaren.poweredby.ui.feed.FeedListener
import com.solsaren.poweredby.ui.feed.ImpressionTrackingViewHolder
import com.solsaren.poweredby.ui.feed.viewholders.featured.FeaturedItemsView
import dosh.cae.event.ImpressionMetadata
import dosh.core.SectionContentItem.ContentFeedItemFeatured
import dosh.core.model.UrlAction
import dosh.core.model.feed.Analytic
import dosh.core.model.feed.ContentFeedItemFeaturedDetails

class FeaturedItemViewHolder(itemView: View, private val feedAdapter: FeedAdapter) :
    ImpressionTrackingViewHolder<FeedItemWrapper.FeaturedItem, FeedListener>(itemView),
    ViewHolderLifeCycleListener {

    companion object {
        fun create(
            layoutInflater: LayoutInflater,
            displaySize: ContentFeedItemFeatured.DisplaySize,
            feedAdapter: FeedAdapter
        ): FeaturedItemViewHolder {
            return FeaturedItemViewHolder(
                itemView = FeaturedItemsView(layoutInflater.context).apply {
                    // Height is 352 dp for DEFAULT and 236 dp for SHORT, converted through the dp
                    // extension; width matches the parent.
                    layoutParams = RecyclerView.LayoutParams(
                        MATCH_PARENT,
                        when (displaySize) {
                            ContentFeedItemFeatured.DisplaySize.DEFAULT -> 352
                            ContentFeedItemFeatured.DisplaySize.SHORT -> 236
                        }.dp
                    )
                },
                feedAdapter = feedAdapter
            )
        }
    }

    /**
     * This cast throws ClassCastException if the holder is built around any other view; create
     * always passes a FeaturedItemsView.
     */
    private val featuredItemsView = itemView as FeaturedItemsView

    override fun bind(wrapperItem: FeedItemWrapper.FeaturedItem, listener: FeedListener) {
        super.bind(wrapperItem, listener)

        // A new listener object is installed on every bind, so carousel callbacks always reach the
        // listener from the latest bind.
        featuredItemsView.listener = object : FeaturedItemsView.Listener {
            override fun onVisibleContentChanged(impressions: List<ImpressionMetadata>) {
                listener.onVisibleContentChanged(impressions)
            }

            override fun onClicked(action: UrlAction?, analytics: List<Analytic>?) {
                listener.onFeedItemActionClicked(action, analytics)
            }

            // Boost is forwarded only for CashBack details with non-null activationDetails; any
            // other item is ignored.
            override fun onBoost(item: ContentFeedItemFeatured) {
                (item.details as? ContentFeedItemFeaturedDetails.CashBack)?.activationDetails?.let {
                    listener.onBoost(it)
                }
            }
        }
        featuredItemsView.autoScroll = wrapperItem.autoScroll
        featuredItemsView.bind(wrapperItem.sectionId, wrapperItem.items, feedAdapter)
    }

    /**
     * Stopping auto-scroll on recycle keeps a reused holder from scrolling while it is detached or
     * rebound.
     */
    override fun recycle() {
        super.recycle()
        featuredItemsView.stopAutoScroll()
    }

    override fun getVisibleImpressions(): List<ImpressionMetadata>? =
        featuredItemsView.visibleImpressions

    /**
     * onStop and onStart pair up to pause auto-scroll while stopped and resume it afterwards.
     */
    override fun onStop() {
        featuredItemsView.stopAutoScroll()
    }

    override fun onStart() {
        featuredItemsView.startAutoScroll()
    }
}

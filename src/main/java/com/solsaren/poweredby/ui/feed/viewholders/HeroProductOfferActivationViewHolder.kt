/*
 * Shows a hero product offer activation feed item as a row with only its description text, and
 * reports one impression for that item. The companion create inflates the row, the init block
 * looks up the description view, and bind calls the base bind before setting the text.
 * getVisibleImpressions builds its answer from lastWrapperItem, which it reads from the base
 * class.
 */
package com.solsaren.poweredby.ui.feed.viewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.annotation.VisibleForTesting

import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.feed.FeedItemWrapper
import com.solsaren.poweredby.ui.feed.FeedListener
import com.solsaren.poweredby.ui.feed.ImpressionTrackingViewHolder

import dosh.cae.event.ImpressionMetadata

class HeroProductOfferActivationViewHolder(itemView: View) :
    ImpressionTrackingViewHolder<FeedItemWrapper.HeroProductOfferActivation, FeedListener>(itemView) {
    /**
     * Has no initializer; the init block at the end of the class assigns it during construction.
     */
    @VisibleForTesting
    val descriptionText: TextView

    override fun bind(wrapperItem: FeedItemWrapper.HeroProductOfferActivation, listener: FeedListener) {
        super.bind(wrapperItem, listener)
        val heroProductOfferActivation = wrapperItem.item
        descriptionText.text = heroProductOfferActivation.description
    }

    /**
     * Returns null when no wrapper has been bound or the bound wrapper holds no item. Otherwise it
     * returns a one-entry list with the item's id, the view event name, null for the third
     * argument, and the item's analytics.
     */
    override fun getVisibleImpressions(): List<ImpressionMetadata>?
        {
            val wrapperItem = lastWrapperItem
            if (wrapperItem != null) {
                val item = wrapperItem.item
                if (item != null) {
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
            return null
        }

    companion object {
        fun create(
            layoutInflater: LayoutInflater,
            parent: ViewGroup,
        ): HeroProductOfferActivationViewHolder {
            // Passing false for attachToRoot leaves attaching the view to the RecyclerView.
            val itemView = layoutInflater.inflate(
                R.layout.dosh_feed_section_item_hero_product_offer_activation,
                parent,
                false
            )
            return HeroProductOfferActivationViewHolder(itemView)
        }
    }

    init {
        descriptionText = itemView.findViewById(R.id.description)
    }
}

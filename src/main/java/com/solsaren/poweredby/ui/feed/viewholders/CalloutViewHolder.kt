/*
 * Shows a callout feed item as formatted text with an optional chevron, a tap action and a
 * background tint, and reports a view impression for it. The bind method sets or clears each of
 * these on the recycled row. getVisibleImpressions reads lastWrapperItem from the base class, not
 * from the view.
 */
package com.solsaren.poweredby.ui.feed.viewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.common.extensions.gone
import com.solsaren.poweredby.ui.common.extensions.setFormattedText
import com.solsaren.poweredby.ui.common.extensions.setBackgroundTintWith
import com.solsaren.poweredby.ui.common.extensions.setDynamicColorContrast
import com.solsaren.poweredby.ui.common.extensions.visible
import com.solsaren.poweredby.ui.feed.FeedItemWrapper
import com.solsaren.poweredby.ui.feed.FeedListener
import com.solsaren.poweredby.ui.feed.ImpressionTrackingViewHolder

import dosh.cae.event.ImpressionMetadata

internal class CalloutViewHolder(itemView: View) :
    ImpressionTrackingViewHolder<FeedItemWrapper.Callout, FeedListener>(itemView) {
    private val text: TextView = itemView.findViewById(R.id.text)
    private val rightChevron: AppCompatImageView = itemView.findViewById(R.id.rightChevron)

    override fun bind(wrapperItem: FeedItemWrapper.Callout, listener: FeedListener) {
        super.bind(wrapperItem, listener)
        // The chevron and click handling only apply when the callout has an action
        wrapperItem.item.urlAction?.let { feedItemAction ->
            rightChevron.visible()
            itemView.setOnClickListener {
                listener.onFeedItemActionClicked(feedItemAction, wrapperItem.item.analytics)
            }
        } ?: run {
            // Holders are reused, so clearing the listener stops a tap from firing a previous
            // item's action.
            rightChevron.gone()
            itemView.setOnClickListener(null)
        }
        text.setFormattedText(wrapperItem.item.formattedText)
        wrapperItem.item.backgroundColor?.let { feedItemColor ->
            itemView.setBackgroundTintWith(feedItemColor)
            // The text colour is chosen against the same colour as the tint so the text stays
            // readable.
            text.setDynamicColorContrast(feedItemColor)
        }
    }

    /**
     * Yields one impression built from the item id, the view event name and the item's analytics.
     * It returns null while lastWrapperItem is null.
     */
    override fun getVisibleImpressions(): List<ImpressionMetadata>? = lastWrapperItem?.item?.let { item ->
        listOf(
            ImpressionMetadata(
                item.id,
                CONTENT_FEED_ITEM_VIEW_EVENT_NAME,
                null,
                item.analytics
            )
        )
    }

    companion object {
        /**
         * Passes parent so the layout params resolve, with attachToRoot false, so the caller
         * attaches the view.
         */
        fun create(layoutInflater: LayoutInflater, parent: ViewGroup): CalloutViewHolder {
            return CalloutViewHolder(
                layoutInflater.inflate(R.layout.dosh_feed_section_item_callout, parent, false)
            )
        }
    }
}

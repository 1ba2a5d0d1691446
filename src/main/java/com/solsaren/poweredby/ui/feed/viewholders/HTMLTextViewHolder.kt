/*
 * Shows a feed item's HTML text in one TextView and reports a single content-view impression for
 * the bound item. Impressions read lastWrapperItem, so nothing is reported before an item has been
 * stored.
 */
package com.solsaren.poweredby.ui.feed.viewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.common.extensions.setHTMLText
import com.solsaren.poweredby.ui.feed.FeedItemWrapper
import com.solsaren.poweredby.ui.feed.FeedListener
import com.solsaren.poweredby.ui.feed.ImpressionTrackingViewHolder
import dosh.cae.event.ImpressionMetadata

class HTMLTextViewHolder(itemView: View) : ImpressionTrackingViewHolder<FeedItemWrapper.HTMLText, FeedListener>(itemView) {
    private val htmlText: TextView = itemView.findViewById(R.id.htmlText)

    companion object {
        fun create(layoutInflater: LayoutInflater, parent: ViewGroup): HTMLTextViewHolder {
            val itemView = layoutInflater.inflate(R.layout.dosh_feed_section_item_html_text, parent, false)
            return HTMLTextViewHolder(itemView)
        }
    }

    override fun bind(wrapperItem: FeedItemWrapper.HTMLText, listener: FeedListener) {
        super.bind(wrapperItem, listener)
        val item = wrapperItem.item
        htmlText.setHTMLText(item.htmlText)
    }

    override fun getVisibleImpressions(): List<ImpressionMetadata>? {
        // Uses the last bound item's id and analytics, with null as the third argument. With no
        // item yet, the result is null.
        return lastWrapperItem?.item?.let { feedItem ->
            listOf(ImpressionMetadata(feedItem.id, ImpressionTrackingViewHolder.CONTENT_FEED_ITEM_VIEW_EVENT_NAME, null, feedItem.analytics))
        }
    }
}

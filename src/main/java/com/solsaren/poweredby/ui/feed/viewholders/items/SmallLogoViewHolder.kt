/*
 * Binds a small-logo feed item into a row with a logo, title, subtitle and locked label. A row
 * click passes the item's action and analytics to the feed listener. The row reports one view
 * impression for its item. getVisibleImpressions reads lastWrapperItem from the base class, so it
 * returns null until an item is held there.
 */
package com.solsaren.poweredby.ui.feed.viewholders.items

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.common.DoshLogoImageView
import com.solsaren.poweredby.ui.common.extensions.gone
import com.solsaren.poweredby.ui.common.extensions.visible
import com.solsaren.poweredby.ui.feed.FeedItemWrapper
import com.solsaren.poweredby.ui.feed.FeedListener
import com.solsaren.poweredby.ui.feed.ImpressionTrackingViewHolder
import dosh.cae.event.ImpressionMetadata
import android.view.View

class SmallLogoViewHolder(itemView: View) :
    ImpressionTrackingViewHolder<FeedItemWrapper.SectionItem.SmallLogo, FeedListener>(itemView) {
    private val logoView = itemView.findViewById<DoshLogoImageView>(R.id.logo)
    private val titleView = itemView.findViewById<TextView>(R.id.title)
    private val subtitleView = itemView.findViewById<TextView>(R.id.subtitle)
    private val lockedView = itemView.findViewById<TextView>(R.id.lockedView)

    /**
     * The click listener is replaced on every bind, so a recycled row fires the action of the item
     * it now shows rather than an earlier one.
     */
    override fun bind(wrapperItem: FeedItemWrapper.SectionItem.SmallLogo, listener: FeedListener) {
        super.bind(wrapperItem, listener)

        val item = wrapperItem.item
        titleView.text = item.title
        subtitleView.text = item.subtitle
        logoView.loadLogo(item.logo.url)

        itemView.setOnClickListener {
            listener.onFeedItemActionClicked(item.action, item.analytics)
        }

        // A locked item shows the locked label in place of the subtitle.
        if (wrapperItem.locked) {
            lockedView.visible()
            subtitleView.gone()
        } else {
            // Both views get an explicit visibility in each branch because a recycled row may
            // still show the state of a previously bound locked item.
            lockedView.gone()
            subtitleView.visible()
        }
    }

    /**
     * Returns a one-element list holding the item id, the shared view event name, a null third
     * argument and the item's analytics. Null means there is nothing to report.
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
         * Inflates with attachToRoot false so the list can attach the row itself. The parent is
         * still passed so the row's layout params resolve against it.
         */
        fun create(layoutInflater: LayoutInflater, parent: ViewGroup): SmallLogoViewHolder =
            SmallLogoViewHolder(
                layoutInflater.inflate(
                    R.layout.dosh_feed_section_item_small_logo,
                    parent,
                    false
                )
            )
    }
}

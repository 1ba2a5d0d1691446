/*
 * Renders a setting row in the feed and reports it for impression tracking. bind fills the title,
 * shows or hides the subtitle, and sends taps anywhere on the row to the listener as the item's
 * deep link action. getVisibleImpressions later builds one impression from lastWrapperItem, which
 * comes from the base class.
 */
package com.solsaren.poweredby.ui.feed.viewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.common.extensions.gone
import com.solsaren.poweredby.ui.common.extensions.visible
import com.solsaren.poweredby.ui.feed.FeedItemWrapper
import com.solsaren.poweredby.ui.feed.FeedListener
import com.solsaren.poweredby.ui.feed.ImpressionTrackingViewHolder
import dosh.cae.event.ImpressionMetadata

class SettingViewHolder(itemView: View) :
    ImpressionTrackingViewHolder<FeedItemWrapper.SettingRow, FeedListener>(itemView) {

    companion object {
        fun create(layoutInflater: LayoutInflater, parent: ViewGroup): SettingViewHolder {
            val itemView = layoutInflater.inflate(R.layout.dosh_feed_section_item_setting, parent, false)
            return SettingViewHolder(itemView)
        }
    }

    override fun bind(wrapperItem: FeedItemWrapper.SettingRow, listener: FeedListener) {
        super.bind(wrapperItem, listener)

        itemView.apply {
            findViewById<TextView>(R.id.title).text = wrapperItem.item.title

            // Holders are reused for other rows, so a null subtitle must hide the view explicitly;
            // otherwise a previous row's subtitle would stay on screen.
            wrapperItem.item.subtitle?.let { subtitle ->
                findViewById<TextView>(R.id.subtitle).apply {
                    text = subtitle
                    visible()
                }
            } ?: findViewById<TextView>(R.id.subtitle).gone()

            // The listener is replaced on every bind, so a tap always uses the action of the item
            // currently bound.
            setOnClickListener {
                listener.onDeepLinkAction(wrapperItem.item.urlAction)
            }
        }
    }

    override fun getVisibleImpressions(): List<ImpressionMetadata>? {
        // Yields null while no item is known; otherwise a single entry with the item's id, the
        // shared view event name, a null third argument and the item's analytics.
        return lastWrapperItem?.item?.let {
            listOf(
                ImpressionMetadata(
                    it.id,
                    CONTENT_FEED_ITEM_VIEW_EVENT_NAME,
                    null,
                    it.analytics
                )
            )
        }
    }
}

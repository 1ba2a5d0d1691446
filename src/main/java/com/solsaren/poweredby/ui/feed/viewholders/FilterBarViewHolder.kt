/*
 * Binds a feed header row that holds a filter button and a wrapping row of removable option views,
 * one per selected option, and forwards taps on them to the FeedListener. Each bind strips the
 * option views left by an earlier bind before inflating new ones, so a rebind does not stack them.
 */
package com.solsaren.poweredby.ui.feed.viewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.feed.FeedItemWrapper
import com.solsaren.poweredby.ui.feed.FeedListener
import com.solsaren.poweredby.ui.feed.ImpressionTrackingViewHolder
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import dosh.cae.event.ImpressionMetadata

class FilterBarViewHolder(itemView: View) : ImpressionTrackingViewHolder<FeedItemWrapper.HeaderItem.FilterBarItem, FeedListener>(itemView) {
    internal val flexboxLayout: FlexboxLayout = itemView.findViewById(R.id.flexboxLayout)
    private val filterBarButton: TextView = itemView.findViewById(R.id.filterBarButton)

    companion object {
        fun create(layoutInflater: LayoutInflater, parent: ViewGroup): FilterBarViewHolder {
            val itemView = layoutInflater.inflate(R.layout.dosh_feed_section_item_filter_bar, parent, false)
            return FilterBarViewHolder(itemView)
        }
    }

    override fun bind(wrapperItem: FeedItemWrapper.HeaderItem.FilterBarItem, listener: FeedListener) {
        super.bind(wrapperItem, listener)
        // Wrapping lets the option views flow onto extra lines instead of overflowing a single
        // row.
        flexboxLayout.flexWrap = FlexWrap.WRAP
        val filterBar = wrapperItem.headerItem.filterBar
        filterBarButton.text = filterBar.title
        filterBarButton.setOnClickListener {
            listener.onFilterBarButtonClicked(filterBar.showByOptions)
        }
        // Drop option views from an earlier bind, keeping only the first child
        while (flexboxLayout.childCount > 1) {
            // Removing from the end keeps the indices valid: with four children it removes indices
            // 3, 2 and 1, then stops with one child left.
            flexboxLayout.removeViewAt(flexboxLayout.childCount - 1)
        }
        // A null selectedOptions adds nothing, which leaves only the first child.
        filterBar.selectedOptions?.forEach { option ->
            val subView = LayoutInflater.from(itemView.context).inflate(R.layout.dosh_feed_section_item_filter_bar_option_item, flexboxLayout, false)
            val textView = subView.findViewById<TextView>(R.id.filterBarOptionButton)
            textView.text = option.title
            textView.setOnClickListener {
                // The view is removed here before the listener call, so it disappears even if the
                // listener never rebinds the row.
                flexboxLayout.removeView(subView)
                listener.onFilterBarRemoveButtonClicked(option.selectorId, option.id)
            }
            flexboxLayout.addView(subView)
        }
    }

    /**
     * Returning null means this row reports no impressions.
     */
    override fun getVisibleImpressions(): List<ImpressionMetadata>? {
        return null
    }
}

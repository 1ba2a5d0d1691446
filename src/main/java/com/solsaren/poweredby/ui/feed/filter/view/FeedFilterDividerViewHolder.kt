/*
 * Inflates the divider row placed between filter groups; it adds no bind logic, as the row has no
 * data to show.
 */
package com.solsaren.poweredby.ui.feed.filter.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.feed.filter.FeedFilterItemWrapper
import com.solsaren.poweredby.ui.feed.filter.FeedFilterListener
import dosh.core.ui.common.adapter.GenericViewHolder

internal class FeedFilterDividerViewHolder(
    itemView: View
) : GenericViewHolder<FeedFilterItemWrapper.Divider, FeedFilterListener>(itemView) {

    companion object {
        fun create(layoutInflater: LayoutInflater, parent: ViewGroup): FeedFilterDividerViewHolder {
            // Inflated with parent for its layout params but not attached, because a view holder's
            // view is attached by its list.
            val itemView = layoutInflater.inflate(
                R.layout.dosh_feed_filter_divider,
                parent,
                false
            )
            return FeedFilterDividerViewHolder(itemView)
        }
    }

}

/*
 * Lists the inline header rows: margin, search bar, segment bar and filter bar. Each of these
 * wrapper classes has its own view holder factory, and every factory uses the adapter's
 * layoutInflater. setInlineHeader supplies the rows. After each bind, the row's vertical padding
 * and margins are set to zero, and a bound segment bar holder is kept so callers can get it
 * through getSegmentedControl.
 */
package com.solsaren.poweredby.ui.feed.inline

import android.content.Context
import android.view.ViewGroup
import com.solsaren.poweredby.ui.common.extensions.updateMargin
import com.solsaren.poweredby.ui.feed.FeedItemWrapper
import com.solsaren.poweredby.ui.feed.FeedListener
import com.solsaren.poweredby.ui.feed.FeedViewModel
import com.solsaren.poweredby.ui.feed.viewholders.FilterBarViewHolder
import com.solsaren.poweredby.ui.feed.viewholders.InlineHeaderMarginViewHolder
import com.solsaren.poweredby.ui.feed.viewholders.SearchItemViewHolder
import com.solsaren.poweredby.ui.feed.viewholders.SegmentBarViewHolder
import dosh.core.ui.common.adapter.GenericAdapter
import dosh.core.ui.common.adapter.GenericViewHolder

internal class InlineHeaderFeedAdapter(
    context: Context,
    listener: FeedListener
) : GenericAdapter<FeedItemWrapper, FeedListener>(context, listener) {

    override fun setItems(value: List<FeedItemWrapper>) {
            super.setItems(value)
        }

    /** The header's segment bar, while its row is bound. */
    private var segmentedControl: SegmentBarViewHolder? = null

    fun setInlineHeader(inlineHeaderData: FeedViewModel.InlineHeaderData) {
        // The header data's items replace all current rows.
        items = inlineHeaderData.items
    }

    /**
     * Returns null until a SegmentBarViewHolder has been bound, and afterwards the most recently
     * bound one.
     */
    fun getSegmentedControl(): SegmentBarViewHolder? = segmentedControl

    override fun getViewHolderCreators(): Map<Class<out FeedItemWrapper>, (parent: ViewGroup) -> GenericViewHolder<out FeedItemWrapper, out FeedListener>> {
        return hashMapOf(
            FeedItemWrapper.HeaderItem.InlineHeaderMargin::class.java to { parent ->
                InlineHeaderMarginViewHolder.create(
                    layoutInflater,
                    parent
                )
            },
            FeedItemWrapper.HeaderItem.SearchBarItem::class.java to { parent ->
                SearchItemViewHolder.create(
                    layoutInflater,
                    parent
                )
            },
            FeedItemWrapper.HeaderItem.SegmentBarItem::class.java to { parent ->
                SegmentBarViewHolder.create(
                    layoutInflater,
                    parent
                )
            },
            FeedItemWrapper.HeaderItem.FilterBarItem::class.java to { parent ->
                FilterBarViewHolder.create(
                    layoutInflater,
                    parent
                )
            }
        )
    }

    override fun onBindViewHolder(
        holder: GenericViewHolder<FeedItemWrapper, FeedListener>,
        position: Int
    ) {
        // The base bind runs first; a segment bar holder then overwrites the stored reference,
        // which nothing here resets.
        super.onBindViewHolder(holder, position)
        (holder as? SegmentBarViewHolder)?.let { segmentedControl = it }
        // Top and bottom padding and margins are zeroed on every bind so header rows sit flush;
        // left and right padding keep their values.
        holder.itemView.apply {
            setPadding(paddingLeft, 0, paddingRight, 0)
            updateMargin(top = 0, bottom = 0)
        }
    }
}

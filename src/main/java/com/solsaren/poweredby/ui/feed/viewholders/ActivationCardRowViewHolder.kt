/*
 * Shows a feed row of activation cards placed side by side in a LinearLayout, one
 * ActivationCardView per item, and reports one impression per card. create inflates the row
 * layout. bind keeps the existing card views when their count already matches the item count;
 * otherwise it rebuilds them. It then binds each card with the row's locked flag and sends clicks
 * and boost starts to the FeedListener. getVisibleImpressions builds its list from
 * lastWrapperItem, not from the child views.
 */
package com.solsaren.poweredby.ui.feed.viewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.boost.BoostToggle
import com.solsaren.poweredby.ui.feed.FeedItemWrapper
import com.solsaren.poweredby.ui.feed.FeedListener
import com.solsaren.poweredby.ui.feed.ImpressionTrackingViewHolder
import com.solsaren.poweredby.ui.offers.ActivationCardView
import dosh.cae.event.ImpressionMetadata

internal class ActivationCardRowViewHolder(itemView: View) :
    ImpressionTrackingViewHolder<FeedItemWrapper.ActivationCardRow, FeedListener>(itemView) {

    /**
     * The cast needs the root of the inflated row layout to be a LinearLayout; any other root type
     * throws ClassCastException when the holder is built.
     */
    private val container = itemView as LinearLayout

    override fun bind(wrapperItem: FeedItemWrapper.ActivationCardRow, listener: FeedListener) {
        super.bind(wrapperItem, listener)

        // Add the multiple activation cards to the container horizontally
        if (container.childCount != wrapperItem.items.size) {
            // Card views are rebuilt only when the number of items changes and reused otherwise.
            container.removeAllViews()
            // Only the index is used here: a card's data is applied in the later loop, so new and
            // reused views go through the same binding path.
            wrapperItem.items.forEachIndexed { i, _ ->
                val lP = LinearLayout.LayoutParams(
                    ActivationCardView.COLUMN_WIDTH,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )

                // Spacing goes only between cards. With three items, cards 1 and 2 get a start
                // margin of columnSpacing, and card 0 sits flush at the start.
                if (i > 0) {
                    lP.marginStart = wrapperItem.columnSpacing
                }

                val activationCardView = ActivationCardView(container.context)
                container.addView(activationCardView, lP)
            }
        }

        // After the rebuild, childCount equals items.size, so index i is valid for both the child
        // views and the items. The cast holds because only ActivationCardView children are ever
        // added.
        for (i in 0 until container.childCount) {
            val activationCardView = container.getChildAt(i) as ActivationCardView
            val activationCard = wrapperItem.items[i]

            // Listeners are set again on every bind, so a reused card view calls back with the
            // current item's action and analytics, not an earlier item's.
            activationCardView.setOnClickListener {
                listener.onFeedItemActionClicked(activationCard.action, activationCard.analytics)
            }

            activationCardView.bind(
                activationCard,
                wrapperItem.locked,
                object : BoostToggle.BoostListener {
                    override fun onBoostStarted() {
                        listener.onBoost(activationCard.offerItemActivationDetails)
                    }
                }
            )
        }
    }

    /**
     * Gives one entry per card, in item order, each with the same event name, a null third
     * argument and that card's own id and analytics.
     */
    override fun getVisibleImpressions(): List<ImpressionMetadata>? {
        val wrapper = lastWrapperItem ?: return null
        val cards = wrapper.items ?: return null

        return cards
                .map {
                    ImpressionMetadata(it.id, CONTENT_FEED_ITEM_VIEW_EVENT_NAME, null, it.analytics)
                }
    }

    companion object {
        fun create(
            layoutInflater: LayoutInflater,
            parent: ViewGroup
        ): ActivationCardRowViewHolder {
            val itemView = layoutInflater.inflate(
                R.layout.dosh_feed_section_activation_card_row,
                parent,
                false
            )
            return ActivationCardRowViewHolder(itemView)
        }
    }
}

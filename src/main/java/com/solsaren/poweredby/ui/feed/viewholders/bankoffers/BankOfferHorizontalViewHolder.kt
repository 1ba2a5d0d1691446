/*
 * Shows a bank-offer feed item in a HorizontalActivationView built in code, and reports an
 * impression for it. create builds the view and wraps it in the holder. bind runs the base
 * tracking bind first, then hands the view the item, its locked flag and a boost callback. bind
 * also makes the whole row clickable. Both the boost callback and the click listener forward to
 * the FeedListener. getVisibleImpressions builds its single impression from lastWrapperItem, taken
 * from the base class.
 */
package com.solsaren.poweredby.ui.feed.viewholders.bankoffers

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.CallSuper
import androidx.recyclerview.widget.RecyclerView
import com.solsaren.poweredby.ui.boost.BoostToggle
import com.solsaren.poweredby.ui.feed.FeedItemWrapper
import com.solsaren.poweredby.ui.feed.FeedListener
import com.solsaren.poweredby.ui.feed.ImpressionTrackingViewHolder
import com.solsaren.poweredby.ui.offers.HorizontalActivationView
import dosh.cae.event.ImpressionMetadata

class BankOfferHorizontalViewHolder(
    itemView: HorizontalActivationView
) : ImpressionTrackingViewHolder<FeedItemWrapper.BankOffer, FeedListener>(itemView) {

    companion object {
        const val DAYS_REMAINING_FADE_IN_DURATION = 400L
        const val DAYS_REMAINING_SLIDE_TO_LEFT_DURATION = 550L

        fun create(layoutInflater: LayoutInflater, parent: ViewGroup): BankOfferHorizontalViewHolder {
            return BankOfferHorizontalViewHolder(
                HorizontalActivationView(parent.context).also {
                    // The view is created in code rather than inflated into the parent, so it
                    // needs RecyclerView layout params here: full parent width and wrapped height.
                    it.layoutParams = RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                }
            )
        }
    }

    private val horizontalActivationView: HorizontalActivationView = itemView

    @CallSuper
    override fun bind(wrapperItem: FeedItemWrapper.BankOffer, listener: FeedListener) {
        // @CallSuper makes subclasses that override bind call this method too, so the base class's
        // impression tracking setup is kept.
        super.bind(wrapperItem, listener)

        horizontalActivationView.bind(
            wrapperItem.item,
            wrapperItem.locked,
            object : BoostToggle.BoostListener {
                override fun onBoostStarted() {
                    // Boosting forwards only the offer's activation details, not the whole
                    // wrapper.
                    listener.onBoost(wrapperItem.item.offerItemActivationDetails)
                }
            }
        )

        itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // A tap anywhere on the row sends the item's action to the listener as a deep
                // link.
                listener.onDeepLinkAction(wrapperItem.item.action)
            }
        })
    }

    override fun getVisibleImpressions(): List<ImpressionMetadata>? {
        // Returns null when nothing has been bound or the bound item is null. Otherwise it returns
        // one impression built from the item's id, the feed-item view event name and its
        // analytics.
        return lastWrapperItem?.item?.let {
            listOf(ImpressionMetadata(it.id, CONTENT_FEED_ITEM_VIEW_EVENT_NAME, null, it.analytics))
        }
    }
}

/*
 * Binds an activation offer into a RecyclerView row: the item's fields go to an ActivationView,
 * and boost starts and row taps go to the OfferWidgetListener passed in at construction.
 */
package com.solsaren.poweredby.ui.widget

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.boost.BoostToggle
import com.solsaren.poweredby.ui.common.extensions.invisible
import com.solsaren.poweredby.ui.common.extensions.visible
import com.solsaren.poweredby.ui.offers.ActivationView
import dosh.core.model.OffersWidgetItem

internal sealed class BaseWidgetItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    class OfferItemActivationViewHolder(itemView: View, private val offerWidgetListener: OfferWidgetListener) :
        BaseWidgetItemViewHolder(itemView) {

        /**
         * Looked up once for each holder, so every rebind reuses the same view instead of
         * searching the row again.
         */
        private val activationView: ActivationView = itemView.findViewById(R.id.activationView)

        /**
         * Both divider branches set the visibility, so a recycled row does not keep the previous
         * item's divider state.
         */
        fun bind(offer: OffersWidgetItem.OffersWidgetItemActivation, hideBottomDivider: Boolean) {
            val item = offer.item

            activationView.bind(
                item.logo,
                item.title,
                item.description,
                item.offerItemActivationDetails,
                item.cashBack,
                item.expiration,
                false,
                item.textItems,
                object : BoostToggle.BoostListener {
                    override fun onBoostStarted() {
                        // Passes the same activation details that the view displays, so the
                        // listener acts on this row's item.
                        offerWidgetListener.onOfferActivationStarted(item.offerItemActivationDetails)
                    }
                }
            )

            itemView.setOnClickListener {
                // A tap on an item with no action does nothing, so the listener only gets a
                // non-null UrlAction; each bind replaces the previous click listener.
                offerWidgetListener.onDeepLinkTriggered(item.action ?: return@setOnClickListener)
            }

            // hide or show the bottom divider as requested
            activationView.bottomDivider()?.apply {
                if (hideBottomDivider) invisible() else visible()
            }
        }
    }
}

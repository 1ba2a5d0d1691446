/*
 * Binds one offer row of the selection list. The companion factory builds a
 * BrandInfoViewHolderHelper, and that helper's item view becomes the holder's view. Each bind
 * hands the offer, the icon flag and the locked flag to the helper.
 */
package com.solsaren.poweredby.ui.offers.selection

import android.view.LayoutInflater
import android.view.ViewGroup
import com.solsaren.poweredby.ui.common.BrandInfoViewHolderHelper
import dosh.core.ui.common.adapter.GenericViewHolder

class OfferSelectionOfferViewHolder internal constructor(private val helper: BrandInfoViewHolderHelper): GenericViewHolder<OfferSelectionWrapper.Offer, OfferSelectionListener>(helper.itemView) {

    companion object {
        fun create(layoutInflater: LayoutInflater, parent: ViewGroup): OfferSelectionOfferViewHolder {
            return OfferSelectionOfferViewHolder(BrandInfoViewHolderHelper(layoutInflater, parent))
        }
    }

    override fun bind(wrapperItem: OfferSelectionWrapper.Offer, listener: OfferSelectionListener) {
        super.bind(wrapperItem, listener)
        // showDivider and location from the wrapper are not passed here.
        helper.bind(wrapperItem.cardLinkedOffer, wrapperItem.instantOffersIconFeatureAllowed, wrapperItem.locked)
    }
}

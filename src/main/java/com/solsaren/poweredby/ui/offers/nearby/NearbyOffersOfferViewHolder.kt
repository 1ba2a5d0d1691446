/*
 * Binds a nearby offer row by delegating to a BrandInfoViewHolderHelper. The helper supplies the
 * item view and, on each bind, receives the venue plus the instant offers icon flag.
 */
package com.solsaren.poweredby.ui.offers.nearby

import android.view.LayoutInflater
import android.view.ViewGroup
import com.solsaren.poweredby.ui.common.BrandInfoViewHolderHelper
import dosh.core.ui.common.adapter.GenericViewHolder

class NearbyOffersOfferViewHolder internal constructor(private val helper: BrandInfoViewHolderHelper) : GenericViewHolder<NearbyOffersWrapper.NearbyOffer, NearbyOffersListener>(helper.itemView) {

    companion object {
        /**
         * The constructor is internal, so code outside the module builds holders through this
         * factory, which creates the helper from the inflater and parent.
         */
        fun create(layoutInflater: LayoutInflater, parent: ViewGroup) = NearbyOffersOfferViewHolder(BrandInfoViewHolderHelper(
                layoutInflater,
                parent
        ))
    }

    override fun bind(wrapperItem: NearbyOffersWrapper.NearbyOffer, listener: NearbyOffersListener) {
        super.bind(wrapperItem, listener)
        helper.bind(wrapperItem.venue, wrapperItem.instantOffersIconFeatureAllowed)
    }

}

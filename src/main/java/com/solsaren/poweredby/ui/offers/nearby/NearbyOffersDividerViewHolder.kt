/*
 * Provides the holder for divider rows in the nearby offers list. It is typed to Subtitle wrapper
 * items but adds no binding of its own.
 */
package com.solsaren.poweredby.ui.offers.nearby

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.solsaren.poweredby.R
import dosh.core.ui.common.adapter.GenericViewHolder

class NearbyOffersDividerViewHolder(
    itemView: View
) : GenericViewHolder<NearbyOffersWrapper.Subtitle, NearbyOffersListener>(itemView) {

    companion object {
        fun create(layoutInflater: LayoutInflater, parent: ViewGroup): NearbyOffersDividerViewHolder {
            // attachToRoot is false because the list attaches the row itself.
            val view = layoutInflater.inflate(R.layout.dosh_offers_divider, parent, false)
            return NearbyOffersDividerViewHolder(view)
        }
    }
}

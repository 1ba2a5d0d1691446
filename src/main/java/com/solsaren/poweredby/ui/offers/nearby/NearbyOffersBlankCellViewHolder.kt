/*
 * Inflates the blank-cell layout for BlankCell items. It adds no bind logic of its own, so the row
 * shows no item data.
 */
package com.solsaren.poweredby.ui.offers.nearby

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.solsaren.poweredby.R
import dosh.core.ui.common.adapter.GenericViewHolder

internal class NearbyOffersBlankCellViewHolder(
    itemView: View
) : GenericViewHolder<NearbyOffersWrapper.BlankCell, NearbyOffersListener>(itemView) {
    companion object {
        /**
         * attachToRoot is false because the RecyclerView attaches the view itself. The parent is
         * passed so the layout root's params are resolved.
         */
        fun create(layoutInflater: LayoutInflater, parent: ViewGroup) = NearbyOffersBlankCellViewHolder(
            layoutInflater.inflate(R.layout.dosh_nearby_offers_blank_cell, parent, false)
        )
    }
}

/*
 * Maps each row class of the offer selection list to a factory that inflates its view holder, so
 * the generic base adapter can build the right holder for each item.
 */
package com.solsaren.poweredby.ui.offers.selection

import android.content.Context
import android.view.ViewGroup
import dosh.core.ui.common.adapter.GenericAdapter
import dosh.core.ui.common.adapter.GenericViewHolder

class OfferSelectionAdapter(
    context: Context,
    listener: OfferSelectionListener
) : GenericAdapter<OfferSelectionWrapper, OfferSelectionListener>(context, listener) {

    /**
     * Only Offer and Footer are registered, so an item of any other class finds no creator in this
     * map; both holders inflate with the adapter's layoutInflater.
     */
    override fun getViewHolderCreators(): Map<Class<out OfferSelectionWrapper>, (parent: ViewGroup) -> GenericViewHolder<out OfferSelectionWrapper, out OfferSelectionListener>> {
        return hashMapOf(
            OfferSelectionWrapper.Offer::class.java to { parent: ViewGroup ->
                OfferSelectionOfferViewHolder.create(
                    layoutInflater,
                    parent
                )
            },
            OfferSelectionWrapper.Footer::class.java to { parent: ViewGroup ->
                OfferSelectionFooterViewHolder.create(
                    layoutInflater,
                    parent
                )
            }
        )
    }
}

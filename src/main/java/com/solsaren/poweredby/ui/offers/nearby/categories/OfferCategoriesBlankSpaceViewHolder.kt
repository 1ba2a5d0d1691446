/*
 * Wraps a freshly created empty View, which fills grid cells where a shorter row has no item, so
 * later items stay in their own row.
 */
package com.solsaren.poweredby.ui.offers.nearby.categories

import android.view.View
import android.view.ViewGroup

import dosh.core.ui.common.adapter.GenericViewHolder

internal class OfferCategoriesBlankSpaceViewHolder(itemView: View) :
    GenericViewHolder<OfferCategoriesWrapper.BlankSpace, OfferCategoriesListener>(itemView) {
    companion object {
        fun create(parent: ViewGroup): OfferCategoriesBlankSpaceViewHolder {
            val view = View(parent.context)

            return OfferCategoriesBlankSpaceViewHolder(view)
        }
    }
}

/*
 * Uses an OfferCategoriesView built in code as the row itself. On each bind it either shows the
 * view's loading state or fills it with the item's category rows and the listener.
 */
package com.solsaren.poweredby.ui.offers.nearby

import android.view.ViewGroup
import com.solsaren.poweredby.ui.offers.nearby.categories.OfferCategoriesView
import dosh.core.ui.common.adapter.GenericViewHolder

internal class NearbyOffersCategoriesViewHolder(
    private val categoriesView: OfferCategoriesView
) : GenericViewHolder<NearbyOffersWrapper.Categories, NearbyOffersListener>(categoriesView) {

    override fun bind(wrapperItem: NearbyOffersWrapper.Categories, listener: NearbyOffersListener) {
        super.bind(wrapperItem, listener)

        // A recycled holder gets exactly one of the two calls per bind. categoryRows is not used
        // while isLoading is true.
        if (wrapperItem.isLoading)
            categoriesView.showLoading()
        else
            categoriesView.bind(wrapperItem.categoryRows, listener)
    }

    companion object {
        fun create(parent: ViewGroup): NearbyOffersCategoriesViewHolder {
            // Only the parent's context is used, and the view is not added to parent, which is
            // left to the RecyclerView.
            return NearbyOffersCategoriesViewHolder(OfferCategoriesView(parent.context))
        }
    }
}

/*
 * Maps each OfferCategoriesWrapper subclass to a factory that builds its view holder, covering
 * three kinds: loading, new offer and blank space. GenericAdapter receives this map through
 * getViewHolderCreators, and each factory takes the parent ViewGroup and returns a holder.
 */
package com.solsaren.poweredby.ui.offers.nearby

import android.content.Context
import android.view.ViewGroup
import com.solsaren.poweredby.ui.offers.nearby.categories.OfferCategoriesBlankSpaceViewHolder
import com.solsaren.poweredby.ui.offers.nearby.categories.OfferCategoriesListener
import com.solsaren.poweredby.ui.offers.nearby.categories.OfferCategoriesLoadingViewHolder
import com.solsaren.poweredby.ui.offers.nearby.categories.OfferCategoriesWrapper
import dosh.core.ui.common.adapter.GenericAdapter
import dosh.core.ui.common.adapter.GenericViewHolder

class NewOnDoshCategoryAdapter(context: Context,
                               listener: OfferCategoriesListener) : GenericAdapter<OfferCategoriesWrapper, OfferCategoriesListener>(context, listener) {

    override fun getViewHolderCreators(): Map<Class<out OfferCategoriesWrapper>, (ViewGroup) -> GenericViewHolder<out OfferCategoriesWrapper, out OfferCategoriesListener>> {
        // Keys are exact classes, so a wrapper subclass not listed here has no factory in this
        // map. The blank-space factory takes only the parent, while the other two also pass the
        // adapter's layoutInflater. A new map is built on each call.
        return hashMapOf(
                OfferCategoriesWrapper.Loading::class.java to { parent -> OfferCategoriesLoadingViewHolder.create(layoutInflater, parent) },
                OfferCategoriesWrapper.NewOffer::class.java to { parent -> NewOnDoshCategoriesCategoryViewHolder.create(layoutInflater, parent) },
                OfferCategoriesWrapper.BlankSpace::class.java to { parent -> OfferCategoriesBlankSpaceViewHolder.create(parent) }
        )
    }
}

/*
 * Maps each OfferCategoriesWrapper subclass to a factory that builds its view holder, for
 * GenericAdapter to use. Loading and Category holders are inflated from layouts through the
 * adapter's layoutInflater. BlankSpace gets a bare View with no layout.
 */
package com.solsaren.poweredby.ui.offers.nearby.categories

import android.content.Context
import android.view.ViewGroup

import dosh.core.ui.common.adapter.GenericAdapter
import dosh.core.ui.common.adapter.GenericViewHolder

internal class OfferCategoriesAdapter(context: Context, listener: OfferCategoriesListener) :
    GenericAdapter<OfferCategoriesWrapper, OfferCategoriesListener>(context, listener) {
    override fun getViewHolderCreators(): Map<Class<out OfferCategoriesWrapper>, (parent: ViewGroup) -> GenericViewHolder<out OfferCategoriesWrapper, out OfferCategoriesListener>> {
        // A new map is built on each call to this method.
        return hashMapOf<Class<out OfferCategoriesWrapper>, (parent: ViewGroup) -> GenericViewHolder<out OfferCategoriesWrapper, out OfferCategoriesListener>>().apply {
            put(OfferCategoriesWrapper.Loading::class.java) { parent: ViewGroup ->
                OfferCategoriesLoadingViewHolder.create(layoutInflater, parent)
            }

            put(OfferCategoriesWrapper.Category::class.java) { parent: ViewGroup ->
                OfferCategoriesCategoryViewHolder.create(layoutInflater, parent)
            }

            put(OfferCategoriesWrapper.BlankSpace::class.java) { parent: ViewGroup ->
                OfferCategoriesBlankSpaceViewHolder.create(parent)
            }
        }
    }
}

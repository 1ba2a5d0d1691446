/*
 * Shows a shimmering placeholder card from the loading layout. The shimmer starts in bind and
 * stops in recycle, so it runs only while the holder is bound. super is called first in both
 * methods.
 */
package com.solsaren.poweredby.ui.offers.nearby.categories

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.solsaren.poweredby.R

import dosh.core.ui.common.adapter.GenericViewHolder

import io.supercharge.shimmerlayout.ShimmerLayout

internal class OfferCategoriesLoadingViewHolder(itemView: View) :
    GenericViewHolder<OfferCategoriesWrapper.Loading, OfferCategoriesListener>(itemView) {
    companion object {
        fun create(layoutInflater: LayoutInflater, parent: ViewGroup): OfferCategoriesLoadingViewHolder {
            val view = layoutInflater.inflate(R.layout.dosh_category_card_loading, parent, false)

            return OfferCategoriesLoadingViewHolder(view)
        }
    }

    /**
     * Found once per holder and reused across binds.
     */
    private val layoutShimmer: ShimmerLayout = itemView.findViewById(R.id.layoutShimmer)

    override fun bind(wrapperItem: OfferCategoriesWrapper.Loading, listener: OfferCategoriesListener) {
        super.bind(wrapperItem, listener)

        layoutShimmer.startShimmerAnimation()
    }

    override fun recycle() {
        super.recycle()

        layoutShimmer.stopShimmerAnimation()
    }
}

/*
 * Shows a placeholder loading row whose shimmer animation runs only while the holder is bound.
 * bind starts the animation after the base bind, and recycle stops it before calling the base
 * recycle.
 */
package com.solsaren.poweredby.ui.offers.nearby

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.solsaren.poweredby.R
import dosh.core.ui.common.adapter.GenericViewHolder
import io.supercharge.shimmerlayout.ShimmerLayout

class NearbyOffersLoadingViewHolder(itemView: View) : GenericViewHolder<NearbyOffersWrapper.Loading, NearbyOffersListener>(itemView) {

    companion object {
        fun create(layoutInflater: LayoutInflater, parent: ViewGroup): NearbyOffersLoadingViewHolder {
            val view = layoutInflater.inflate(R.layout.dosh_offer_loading_item, parent, false)
            return NearbyOffersLoadingViewHolder(view)
        }
    }

    private val shimmerLayout: ShimmerLayout = itemView.findViewById(R.id.shimmerLayout)

    override fun bind(wrapperItem: NearbyOffersWrapper.Loading, listener: NearbyOffersListener) {
        super.bind(wrapperItem, listener)
        // Started on every bind because a reused holder had its animation stopped in recycle.
        shimmerLayout.startShimmerAnimation()
    }

    override fun recycle() {
        // Stopped first so a holder taken off screen for reuse does not keep animating.
        shimmerLayout.stopShimmerAnimation()
        super.recycle()
    }

}

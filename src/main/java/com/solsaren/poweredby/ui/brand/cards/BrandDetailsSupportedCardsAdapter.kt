/*
 * Shows a fixed list of card images in a RecyclerView, one row per image and supported-flag pair.
 * Each row is inflated from the supported-card layout, and the pair at its position goes straight
 * to the view holder's bind.
 */
package com.solsaren.poweredby.ui.brand.cards

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.solsaren.poweredby.R
import dosh.core.model.Image
import kotlin.Pair

internal class BrandDetailsSupportedCardsAdapter( private val cardImages: List<Pair<Image, Boolean>>) : RecyclerView.Adapter<BrandDetailsSupportedCardViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BrandDetailsSupportedCardViewHolder {
        // Passing false stops the inflater from attaching the view itself, because RecyclerView
        // adds rows to the parent.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.dosh_supported_card_layout, parent, false)
        return BrandDetailsSupportedCardViewHolder(view)
    }

    override fun onBindViewHolder(holder: BrandDetailsSupportedCardViewHolder, position: Int) {
        holder.bind(cardImages[position])
    }

    override fun getItemCount(): Int {
        return cardImages.size
    }
}

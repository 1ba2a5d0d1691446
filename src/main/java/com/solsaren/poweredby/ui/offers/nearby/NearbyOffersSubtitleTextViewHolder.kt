/*
 * Shows a subtitle row whose text comes straight from the wrapper, while the sibling subtitle
 * holder resolves a string resource. Both inflate the same subtitle layout and write into its
 * headerText view.
 */
package com.solsaren.poweredby.ui.offers.nearby

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.solsaren.poweredby.R
import dosh.core.ui.common.adapter.GenericViewHolder

class NearbyOffersSubtitleTextViewHolder(itemView: View) : GenericViewHolder<NearbyOffersWrapper.SubtitleText, NearbyOffersListener>(itemView) {

    private val headerText: TextView = itemView.findViewById(R.id.headerText)

    override fun bind(wrapperItem: NearbyOffersWrapper.SubtitleText, listener: NearbyOffersListener) {
        super.bind(wrapperItem, listener)
        // Assigned as is, so the wrapper must carry ready text rather than a resource id.
        headerText.text = wrapperItem.text
    }

    companion object {
        fun create(layoutInflater: LayoutInflater, parent: ViewGroup): NearbyOffersSubtitleTextViewHolder {
            val view = layoutInflater.inflate(R.layout.dosh_nearby_offers_subtitle, parent, false)
            return NearbyOffersSubtitleTextViewHolder(view)
        }
    }
}

/*
 * Shows a subtitle row from a Subtitle wrapper. On each bind it resolves the wrapper's text as a
 * string resource into the headerText view of the shared subtitle layout.
 */
package com.solsaren.poweredby.ui.offers.nearby

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.solsaren.poweredby.R
import dosh.core.ui.common.adapter.GenericViewHolder

class NearbyOffersSubtitleViewHolder(itemView: View) : GenericViewHolder<NearbyOffersWrapper.Subtitle, NearbyOffersListener>(itemView) {

    /**
     * Cached when the holder is built so bind does no view lookup.
     */
    private val headerText: TextView = itemView.findViewById(R.id.headerText)

    override fun bind(wrapperItem: NearbyOffersWrapper.Subtitle, listener: NearbyOffersListener) {
        super.bind(wrapperItem, listener)
        // text is a resource id, so it is looked up through the item view's context on every bind.
        headerText.text = itemView.context.getString(wrapperItem.text)
    }

    companion object {
        fun create(layoutInflater: LayoutInflater, parent: ViewGroup): NearbyOffersSubtitleViewHolder {
            val view = layoutInflater.inflate(R.layout.dosh_nearby_offers_subtitle, parent, false)
            return NearbyOffersSubtitleViewHolder(view)
        }
    }
}

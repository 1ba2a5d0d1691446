/*
 * Shows a header row in the nearby offers list. create inflates the header layout, and bind
 * resolves the wrapper's text as a string resource and puts it in the layout's only TextView.
 */
package com.solsaren.poweredby.ui.offers.nearby

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.solsaren.poweredby.R
import dosh.core.ui.common.adapter.GenericViewHolder

class NearbyOffersHeaderViewHolder(itemView: View) : GenericViewHolder<NearbyOffersWrapper.Header, NearbyOffersListener>(itemView) {

    /**
     * Looked up once when the holder is built, then reused on every bind.
     */
    private val headerText: TextView = itemView.findViewById(R.id.headerText)

    override fun bind(wrapperItem: NearbyOffersWrapper.Header, listener: NearbyOffersListener) {
        super.bind(wrapperItem, listener)
        // text is a string resource id, so it is resolved through the item's context on each bind.
        headerText.text = itemView.context.getString(wrapperItem.text)
    }

    companion object {
        fun create(layoutInflater: LayoutInflater, parent: ViewGroup): NearbyOffersHeaderViewHolder {
            val view = layoutInflater.inflate(R.layout.dosh_nearby_offers_header, parent, false)
            return NearbyOffersHeaderViewHolder(view)
        }
    }
}

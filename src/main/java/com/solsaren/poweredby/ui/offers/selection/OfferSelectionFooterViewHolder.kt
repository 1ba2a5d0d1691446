/*
 * Binds the footer row of the offer selection list: it shows a text taken from a string resource
 * and closes the sheet through the listener when that text is tapped.
 */
package com.solsaren.poweredby.ui.offers.selection

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.solsaren.poweredby.R
import dosh.core.ui.common.adapter.GenericViewHolder

class OfferSelectionFooterViewHolder(itemView: View) : GenericViewHolder<OfferSelectionWrapper.Footer, OfferSelectionListener>(itemView) {
    companion object {
        fun create(layoutInflater: LayoutInflater, parent: ViewGroup): OfferSelectionFooterViewHolder {
            val itemView = layoutInflater.inflate(R.layout.dosh_offer_selection_footer, parent, false)
            return OfferSelectionFooterViewHolder(itemView)
        }
    }

    /**
     * Looked up once when the holder is built and reused on every bind.
     */
    private val footerText = itemView.findViewById<TextView>(R.id.text)

    override fun bind(wrapperItem: OfferSelectionWrapper.Footer, listener: OfferSelectionListener) {
        super.bind(wrapperItem, listener)
        // textId is a string resource id, resolved against the row's own context.
        footerText.text = itemView.context.getString(wrapperItem.textId)

        // Clears any click listener left on the whole row, so only the text closes the sheet;
        // setting a listener again on each rebind replaces the old one rather than adding a
        // second.
        itemView.setOnClickListener(null)
        footerText.setOnClickListener {
            listener.onCloseClicked()
        }
    }

}

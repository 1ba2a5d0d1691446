/*
 * Binds one welcome offer brand row: it shows the brand logo, the title, a current cash back
 * amount and a struck-through base amount. The view lookups run once, when the holder is built,
 * and bind fills them for each item. Create builds the holder from an inflated layout.
 */
package com.solsaren.poweredby.ui.feed.viewholders.welcomeoffer.modal

import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.common.DoshLogoImageView

import dosh.core.ui.common.adapter.GenericViewHolder

class WelcomeOfferBrandViewHolder(itemView: View)
    : GenericViewHolder<WelcomeOfferItemWrapper.Item, WelcomeOffersAdapter.Listener>(itemView) {
    private val logo = itemView.findViewById<DoshLogoImageView>(R.id.welcomeOfferBrandLogo)
    private val name = itemView.findViewById<TextView>(R.id.welcomeOfferBrandName)
    private val cashBack = itemView.findViewById<TextView>(R.id.welcomeOfferCashBackAmount)
    private val strikeCashBack = itemView.findViewById<TextView>(R.id.welcomeOfferCashBackStrikeAmount)

    override fun bind(wrapperItem: WelcomeOfferItemWrapper.Item, listener: WelcomeOffersAdapter.Listener) {
        super.bind(wrapperItem, listener)

        logo.loadLogo(wrapperItem.item.image.url, wrapperItem.item.image.scalingMode)
        name.text = wrapperItem.item.title
        // The text becomes null, and so shows nothing, when either cashBack or its modifier is
        // missing.
        cashBack.text = wrapperItem.item.cashBack?.modifier?.cashBack?.getDetailsDisplay()
        strikeCashBack.text = wrapperItem.item.cashBack?.getDetailsDisplay(false)
        // OR keeps the other paint flags, and setting the flag again on a reused holder leaves it
        // unchanged.
        strikeCashBack.paintFlags = strikeCashBack.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
    }

    companion object {
        /**
         * Passing false for attachToRoot uses parent only for layout params and leaves the view
         * unattached.
         */
        fun create(layoutInflater: LayoutInflater, parent: ViewGroup): WelcomeOfferBrandViewHolder = WelcomeOfferBrandViewHolder(layoutInflater.inflate(R.layout.dosh_feed_section_welcome_offer_brand, parent, false))
    }
}

/*
 * Binds one new-offer entry of a category row to a card layout. create inflates the layout, and
 * the holder looks up the image and two text views once. Each bind then fills the cash-back text,
 * brand name and card image. Because a holder can be bound again to other offers, bind either
 * loads the card image or clears whatever the view showed before.
 */
package com.solsaren.poweredby.ui.offers.nearby

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.common.extensions.setScaleMode
import com.solsaren.poweredby.ui.offers.nearby.categories.OfferCategoriesListener
import com.solsaren.poweredby.ui.offers.nearby.categories.OfferCategoriesWrapper
import dosh.core.ui.common.adapter.GenericViewHolder

class NewOnDoshCategoriesCategoryViewHolder(
        itemView: View) :
        GenericViewHolder<OfferCategoriesWrapper.NewOffer, OfferCategoriesListener>(itemView) {

    /**
     * Looked up once when the holder is constructed, so later binds only set values on these
     * views.
     */
    private val image = itemView.findViewById<ImageView>(R.id.cardImage)
    private val brandTitle = itemView.findViewById<TextView>(R.id.brandTitle)
    private val cashBack = itemView.findViewById<TextView>(R.id.cashBack)

    override fun bind(wrapperItem: OfferCategoriesWrapper.NewOffer,
                      listener: OfferCategoriesListener) {
        super.bind(wrapperItem, listener)

        val offer = wrapperItem.newOnDoshOffer

        // The offer's cash-back display string is placed into a formatted string resource
        // template.
        cashBack.text = itemView.context.getString(R.string.dosh_back_template_formatted,
                offer.cashBack.display)
        brandTitle.text = offer.brandName

        offer.card?.let {
            Glide.with(itemView.context)
                    .load(it.url)
                    .apply(RequestOptions().setScaleMode(it.scalingMode))
                    .into(image)
        } ?: run {
            Glide.with(itemView.context).clear(image)
            image.setImageDrawable(null)
        }
    }

    companion object {

        fun create(layoutInflater: LayoutInflater, parent: ViewGroup): NewOnDoshCategoriesCategoryViewHolder {
            // Inflating with the parent but attachToRoot false gives the view its layout params
            // without adding it to the parent.
            val view = layoutInflater.inflate(R.layout.dosh_new_on_dosh_card, parent, false)
            return NewOnDoshCategoriesCategoryViewHolder(view)
        }
    }
}

/*
 * Binds an OfferCategoriesWrapper.Category to a card inflated from a layout. The title goes into a
 * text view, and the banner, when present, is loaded into the logo view. The three views are
 * looked up once per holder and reused on every bind, so each bind sets their state again.
 */
package com.solsaren.poweredby.ui.offers.nearby.categories

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.common.DoshLogoImageView
import com.solsaren.poweredby.ui.common.extensions.visible

import dosh.core.ui.common.adapter.GenericViewHolder

internal class OfferCategoriesCategoryViewHolder(itemView: View) :
    GenericViewHolder<OfferCategoriesWrapper.Category, OfferCategoriesListener>(itemView) {
    companion object {
        fun create(layoutInflater: LayoutInflater, parent: ViewGroup): OfferCategoriesCategoryViewHolder {
            val view = layoutInflater.inflate(R.layout.dosh_category_card, parent, false)

            return OfferCategoriesCategoryViewHolder(view)
        }
    }

    private val cardView: CardView = itemView.findViewById(R.id.card)
    private val logoView: DoshLogoImageView = itemView.findViewById(R.id.image)
    private val categoryText: TextView = itemView.findViewById(R.id.categoryText)

    override fun bind(wrapperItem: OfferCategoriesWrapper.Category, listener: OfferCategoriesListener) {
        super.bind(wrapperItem, listener)

        // The card is made visible on every bind, so a recycled holder never keeps an earlier
        // visibility.
        cardView.visible()

        val category = wrapperItem.category

        categoryText.text = category.title
        // With no banner, the logo view is hidden.
        logoView.visibility = if (category.banner != null) View.VISIBLE else View.INVISIBLE
        category.banner?.also { logoView.loadLogo(it.url, it.scalingMode) }
    }
}

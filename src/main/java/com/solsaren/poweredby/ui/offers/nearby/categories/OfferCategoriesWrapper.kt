/*
 * Wraps the rows of the offer-categories list (a loading placeholder, a category, a new offer and
 * a blank spacer) in one sealed type so a list differ can compare them. Each row answers two
 * checks: whether another item is the same row, and whether its content is unchanged.
 */
package com.solsaren.poweredby.ui.offers.nearby.categories

import dosh.core.model.NewOnDoshOffer
import dosh.core.model.OfferCategory
import dosh.core.ui.common.Differentiator

sealed class OfferCategoriesWrapper : Differentiator {
    class Loading : OfferCategoriesWrapper() {
        /**
         * Any Loading matches any other Loading, and its content counts as unchanged, so the
         * placeholder is never redrawn.
         */
        override fun areItemsTheSame(instance: Differentiator): Boolean = instance is Loading
        override fun areContentsTheSame(instance: Differentiator): Boolean = true
    }

    class Category(val category: OfferCategory) : OfferCategoriesWrapper() {
        override fun areItemsTheSame(instance: Differentiator): Boolean {
            // A category is identified by id alone, so a category whose other fields changed stays
            // the same row and is then caught by the content check below.
            return instance is Category && category.id == instance.category.id
        }

        override fun areContentsTheSame(instance: Differentiator): Boolean {
            return instance is Category && category == instance.category
        }
    }

    class NewOffer(val newOnDoshOffer: NewOnDoshOffer) : OfferCategoriesWrapper() {
        override fun areItemsTheSame(instance: Differentiator): Boolean {
            // New offers are keyed by brandId, so two offers of the same brand count as one row
            // and only full equality decides whether it redraws.
            return instance is NewOffer && newOnDoshOffer.brandId == instance.newOnDoshOffer.brandId
        }

        override fun areContentsTheSame(instance: Differentiator): Boolean {
            return instance is NewOffer && newOnDoshOffer == instance.newOnDoshOffer
        }
    }

    class BlankSpace : OfferCategoriesWrapper() {
        override fun areItemsTheSame(instance: Differentiator): Boolean = instance is BlankSpace
        override fun areContentsTheSame(instance: Differentiator): Boolean = true
    }
}

/*
 * Defines the offer and footer row kinds of the selection list and how a list differ matches them.
 */
package com.solsaren.poweredby.ui.offers.selection

import androidx.annotation.StringRes
import dosh.core.Location
import dosh.core.model.OffersMapMarkerData
import dosh.core.ui.common.Differentiator

sealed class OfferSelectionWrapper: Differentiator {
    class Offer(val cardLinkedOffer: OffersMapMarkerData, val instantOffersIconFeatureAllowed: Boolean, val location: Location, val showDivider: Boolean, val locked: Boolean): OfferSelectionWrapper() {
        /**
         * Two offer rows are the same item when their offers' locations are equal, whatever else
         * differs.
         */
        override fun areItemsTheSame(instance: Differentiator)
            = instance is Offer && cardLinkedOffer.location == instance.cardLinkedOffer.location

        /**
         * Only the offer and the divider flag are compared, so a change in locked or the icon flag
         * alone is not seen.
         */
        override fun areContentsTheSame(instance: Differentiator): Boolean
            = instance is Offer && cardLinkedOffer == instance.cardLinkedOffer && showDivider == instance.showDivider
    }

    class Footer(@StringRes val textId: Int): OfferSelectionWrapper() {
        override fun areItemsTheSame(instance: Differentiator)
                = instance is Footer && textId == instance.textId

        /**
         * Once the text ids match, a footer's content is never treated as changed.
         */
        override fun areContentsTheSame(instance: Differentiator): Boolean = true
    }
}

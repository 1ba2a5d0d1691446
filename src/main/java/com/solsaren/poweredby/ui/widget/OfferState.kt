/*
 * Offer list plus button text and URL action; every field may be null.
 */
package com.solsaren.poweredby.ui.widget

import dosh.core.model.OffersWidgetItem
import dosh.core.model.UrlAction

data class OfferState(
        val offerItems: List<OffersWidgetItem>?,
        val offersButtonText: String?,
        val offersButtonAction: UrlAction?
)

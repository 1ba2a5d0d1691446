/*
 * Declares the callbacks that nearby offers rows invoke: unlocking a venue, location permission
 * and settings prompts, category, see all and new offer taps, and card link alerts.
 */
package com.solsaren.poweredby.ui.offers.nearby

import dosh.core.model.NewOnDoshOffer
import dosh.core.model.OfferCategory
import dosh.core.model.feed.Venue
import dosh.core.ui.common.adapter.GenericListener

interface NearbyOffersListener : GenericListener<NearbyOffersWrapper> {
    fun unlock(offer: Venue)
    fun requestLocationPermission()
    fun enableLocation()
    fun searchLocations()
    fun categoryClicked(category: OfferCategory)
    fun seeAllClicked()
    fun newOfferClicked(newOffer: NewOnDoshOffer)
    fun fixMissingCardLink()
    fun dismissCardLinkAlert()
}

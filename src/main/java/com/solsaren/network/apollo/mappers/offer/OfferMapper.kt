/*
 * Copies each venue's ids, brand name and logo, location and offer into one map marker, keeping
 * the venues' order. The distance becomes its formatted text, or null when the venue has no
 * distance.
 */
package com.solsaren.network.apollo.mappers.offer

import dosh.core.model.OffersMapMarkerData
import dosh.core.model.feed.Venue

/**
 * Maps the venues of a location search to the offers map's markers.
 */
object OfferMapper {

    fun mapVenuesToOfferMapMarker(venues: List<Venue>): List<OffersMapMarkerData> = venues.map { venue ->
        OffersMapMarkerData(
            name = venue.brand.name,
            brandId = venue.brand.id,
            venueId = venue.id,
            location = venue.location,
            icon = venue.brand.logo,
            distance = venue.distance?.formatted,
            brandOfferNearbyDetails = OffersMapMarkerData.BrandOfferNearbyDetails(venue.offer.id, venue.offer.cashBack)
        )
    }
}

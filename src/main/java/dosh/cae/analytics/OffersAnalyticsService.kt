/*
 * Offers map, search and interstitial events, sent through the DAO. Map offer views are
 * deduplicated by offer id in one set, locked on the set itself. clearMapOffersViewed empties the
 * set for a new map session.
 */
package dosh.cae.analytics

import dosh.core.Location
import dosh.core.model.OffersMapMarkerData
import dosh.core.model.feed.Analytic

class OffersAnalyticsService(dao: AnalyticsProvidersDAO) : AnalyticsService(dao) {

    // Offers already reported in the current map session.
    private val mapOffersViewed = mutableSetOf<String>()

    fun clearMapOffersViewed() = synchronized(mapOffersViewed) { mapOffersViewed.clear() }

    fun onMapOfferViewed(brandName: String, cashbackAmount: Float, offerId: String, cashbackType: String) {
        // add returns false for an id already in the set, so viewing offer "42" twice sends one
        // MapOfferViewed until the set is cleared; only the add runs under the lock, not the track
        // call.
        if (synchronized(mapOffersViewed) { mapOffersViewed.add(offerId) }) {
            track("MapOfferViewed", "brandName" to brandName, "cashbackAmount" to cashbackAmount,
                "offerId" to offerId, "cashbackType" to cashbackType)
        }
    }

    /**
     * Sends the tap location and the venue's ids as flat properties; the offer id comes from the
     * venue's nearby details.
     */
    fun onMapVenueMarkedClicked(location: Location, venue: OffersMapMarkerData) =
        track("MapVenueMarkerClicked", "lat" to location.lat, "lon" to location.lon, "brandName" to venue.name,
            "brandId" to venue.brandId, "venueId" to venue.venueId, "offerId" to venue.brandOfferNearbyDetails.id)

    fun didSearchOffers(searchTerm: String, location: String, locationNormalized: String) =
        track("OffersSearched", "searchTerm" to searchTerm, "location" to location, "locationNormalized" to locationNormalized)

    fun didSearchForOfferLocation() = track("OfferLocationSearched")

    fun interstitialFlowOutScreen() = track("InterstitialFlowOutScreen")

    fun interstitialFlowInScreen() = track("InterstitialFlowInScreen")

    fun onlineOfferInterstitialOutAcknowledgmentTapped(analytics: List<Analytic>?) =
        track("OnlineOfferInterstitialOutAcknowledgmentTapped", "analytics" to analytics)

    fun onlineOfferInterstitialInAcknowledgmentTapped(analytics: List<Analytic>?) =
        track("OnlineOfferInterstitialInAcknowledgmentTapped", "analytics" to analytics)
}

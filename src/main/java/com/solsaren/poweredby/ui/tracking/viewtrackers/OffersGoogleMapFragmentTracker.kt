/*
 * Reports offer impressions for map markers. startTracking registers this object as a callback on
 * the map fragment, and stopTracking unregisters it. Of the callbacks, only a camera stop calls
 * the base class's trackContentChanges. getVisibleImpressions turns every clustered marker inside
 * the current visible map bounds into an OfferViewed event with the CATEGORY_MAP source, wrapped
 * in ImpressionMetadata.
 */
package com.solsaren.poweredby.ui.tracking.viewtrackers

import com.solsaren.poweredby.ui.offers.OfferClusterRenderer
import com.solsaren.poweredby.ui.offers.OffersGoogleMapFragment
import com.solsaren.poweredby.ui.tracking.ImpressionViewTracker

import dosh.cae.event.ImpressionMetadata
import dosh.cae.spec.generated.OffersSpec
import dosh.core.Location
import dosh.core.model.OffersMapMarkerData
import dosh.core.utils.noOp

class OffersGoogleMapFragmentTracker(private val offersGoogleMapFragment: OffersGoogleMapFragment) :
    ImpressionViewTracker(), OffersGoogleMapFragment.Callback {

    override fun startTracking() {
        offersGoogleMapFragment.callbacks.add(this)
    }

    override fun stopTracking() {
        offersGoogleMapFragment.callbacks.remove(this)
    }

    override fun onMarkerClicked(location: Location, venue: OffersMapMarkerData) {
        noOp() // No impressions are tracked for clicked markers
    }

    override fun onCameraMoved() {
        noOp() // No impressions are tracked during camera movement
    }

    override fun onCameraStopped() {
        trackContentChanges() // Track changes only when camera has stopped moving
    }

    override fun getVisibleImpressions(): List<ImpressionMetadata> {
        // A missing piece of map state gives an empty list rather than an error: no map yet, no
        // visible region, a renderer that is not an OfferClusterRenderer, or no marker items.
        val googleMap = offersGoogleMapFragment.googleMap ?: return listOf()
        val projection = googleMap.projection ?: return listOf()
        val projectionBounds = projection.visibleRegion?.latLngBounds ?: return listOf()
        val clusterRenderer =
            (offersGoogleMapFragment.clusterManager?.renderer as? OfferClusterRenderer)
                ?: return listOf()
        val listOfMarkers = clusterRenderer.markerItems ?: return listOf()
        val impressionsList = mutableListOf<ImpressionMetadata>()
        listOfMarkers.forEach {
            // A marker with no cashBack is still reported, with value 0 and an empty type.
            val offerValue: Float = it.offer.brandOfferNearbyDetails.cashBack?.analyticAmount ?: 0F
            val offerType: String = it.offer.brandOfferNearbyDetails.cashBack?.analyticType ?: ""
            if (projectionBounds.contains(it.position)) {
                // The fingerprint joins name, value, venueId and type with no separator, e.g. name
                // Cafe, value 5.0, venue 12 and type PCT give Cafe5.012PCT.
                it.offer?.let { offer ->
                    val fingerprint = "${offer.name}${offerValue}${offer.venueId}$offerType"
                    val event = OffersSpec.OfferViewed(
                        offer.name,
                        offerValue,
                        offer.venueId,
                        offerType,
                        OffersSpec.Source.CATEGORY_MAP
                    )
                    val metadata =
                        ImpressionMetadata(fingerprint, event.name, event.attributes.toList())
                    impressionsList.add(metadata)
                }
            }
        }
        return impressionsList
    }
}

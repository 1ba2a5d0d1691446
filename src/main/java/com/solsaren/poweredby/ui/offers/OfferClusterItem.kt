/*
 * Adapts offer map-marker data into a map ClusterItem so markers can be grouped. The title comes
 * from the offer name, the snippet is empty and no z-index is given. The position can also be
 * converted into a core Location.
 */
package com.solsaren.poweredby.ui.offers

import com.solsaren.poweredby.location.model.LocationMapper
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem
import dosh.core.Location
import dosh.core.model.OffersMapMarkerData

data class OfferClusterItem(private val position: LatLng, val address: String, val offer: OffersMapMarkerData, val markerView: OffersMapMarkerView) : ClusterItem {

  override fun getTitle(): String {
    return offer.name
  }

  override fun getPosition(): LatLng {
    return position
  }

  override fun getSnippet(): String {
    return ""
  }

  override fun getZIndex(): Float? = null

  /**
   * Each call builds a new Location from the stored LatLng through LocationMapper.
   */
  fun getLocation(): Location = LocationMapper.locationFrom(position)

}

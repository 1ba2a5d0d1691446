/*
 * Adapts store entries and the user's position to the clustering library's item type, each
 * reporting its coordinates as position with an empty title and snippet.
 */
package com.solsaren.poweredby.ui.common.brandmap

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem

sealed class BrandClusterItem : ClusterItem {
    abstract val location: LatLng

    override fun getSnippet() = ""

    override fun getTitle(): String = ""

    override fun getPosition(): LatLng = location

    override fun getZIndex(): Float? = null

    data class Store(
        val item: BrandStoreItem
    ) : BrandClusterItem() {
        /**
         * Built anew on every read from the store item's latitude and longitude.
         */
        override val location: LatLng
            get() = LatLng(this.item.location.latitude, this.item.location.longitude)
    }

    data class CurrentLocation(
        override val location: LatLng
    ) : BrandClusterItem()
}

/*
 * Decides how offers are drawn on a Google Map through the clustering library: two or more offers
 * at exactly the same coordinates always form one cluster, and otherwise the library's default
 * rule decides. Single offers get their cashback text as title and a cached logo icon, while
 * clusters get a count icon drawn above other markers. markerItems gains each item prepared as its
 * own marker and loses items prepared inside a cluster.
 */
package com.solsaren.poweredby.ui.offers

import android.content.Context
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer

/**
 * Renders the Offer Markers and its Cluster in the Map
 * Keeps track of the marker items that are currently rendered individually
 */
class OfferClusterRenderer(
    context: Context,
    googleMap: GoogleMap,
    clusterManager: ClusterManager<OfferClusterItem>
) : DefaultClusterRenderer<OfferClusterItem>(context, googleMap, clusterManager) {

    private val markerGenerator = OfferMarkerGenerator(context)
    var markerItems: MutableList<OfferClusterItem> = mutableListOf()

    /**
     * Because && binds tighter than ||, the size check only guards the same-position test, so a
     * pair at identical coordinates clusters even when the default rule would split it.
     */
    override fun shouldRenderAsCluster(cluster: Cluster<OfferClusterItem>): Boolean =
        cluster.size >= MIN_CLUSTER_SIZE &&
                cluster.items.toTypedArray().shouldConsiderAsClusterItems() ||
                super.shouldRenderAsCluster(cluster)

    // Items that all share the exact same position are always rendered as a cluster
    private fun Array<OfferClusterItem>.shouldConsiderAsClusterItems(): Boolean {
        // Reading index 0 relies on the caller's size check of at least two items, and positions
        // are compared by exact equality, so nearby but distinct points do not count.
        val position = this[0].position
        for (index in 1 until size) {
            if (position.latitude != this[index].position.latitude ||
                position.longitude != this[index].position.longitude
            ) {
                return false
            }
        }

        return true
    }

    /**
     * Anchor (0.5, 1.0) puts the icon's bottom center on the offer's position.
     */
    override fun onBeforeClusterItemRendered(item: OfferClusterItem, markerOptions: MarkerOptions) {
        val cashBack = item.offer.brandOfferNearbyDetails.cashBack
        markerOptions.title(cashBack?.display)
            .anchor(0.5f, 1.0f)
            .icon(markerGenerator.getOfferIcon(item))
        markerItems.add(item)
    }

    override fun onBeforeClusterRendered(
        cluster: Cluster<OfferClusterItem>,
        markerOptions: MarkerOptions
    ) {
        val bucket = getBucket(cluster)
        // The maximum zIndex keeps cluster icons above individual markers, centered on the cluster
        // position.
        markerOptions.zIndex(Float.MAX_VALUE)
            .anchor(0.5f, 0.5f)
            .icon(markerGenerator.getClusterIcon(getClusterText(bucket)))

        // Items now drawn inside this cluster leave markerItems.
        markerItems.removeAll(cluster.items)
    }

    /**
     * A reused cluster marker only has its icon refreshed for its new count.
     */
    override fun onClusterUpdated(cluster: Cluster<OfferClusterItem>, marker: Marker) {
        val bucket = getBucket(cluster)
        marker.setIcon(markerGenerator.getClusterIcon(getClusterText(bucket)))
    }

    fun clearMarkerItems() {
        markerItems.clear()
    }

    companion object {
        private const val MIN_CLUSTER_SIZE = 2
    }
}

/*
 * Groups stores into grid clusters for a zoom level and adds the user's position as a separate
 * one-item cluster. It also finds the largest zoom, at most 20, at which given bounds fit a padded
 * view of a given pixel size.
 */
package com.solsaren.poweredby.ui.common.brandmap

import com.solsaren.poweredby.ui.common.extensions.dp
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.algo.GridBasedAlgorithm
import com.google.maps.android.clustering.algo.StaticCluster
import kotlin.math.PI
import kotlin.math.ln
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

object BrandMapUtils {
    fun generateClusters(
        items: List<BrandStoreItem>,
        userLocation: LatLng? = null,
        zoomLevel: Double,
    ): Set<Cluster<out BrandClusterItem>> {
        val clusterManager = GridBasedAlgorithm<BrandClusterItem>()
        clusterManager.addItems(items.map { BrandClusterItem.Store(it) })
        val storeClusters = clusterManager.getClusters(MAX_ZOOM.coerceAtMost(zoomLevel).toFloat())
        val clusterSet = storeClusters.toMutableSet()
        if (userLocation != null) {
            val userCluster = StaticCluster<BrandClusterItem>(userLocation)
            userCluster.add(BrandClusterItem.CurrentLocation(userLocation))
            clusterSet.add(userCluster)
        }
        return clusterSet
    }

    fun getZoomLevelForBounds(
        bounds: LatLngBounds,
        width: Int,
        height: Int,
        paddingFactor: Double,
    ): Double {
        val pixelWidth = width
        val pixelHeight = height

        // The halved, clamped projections span 2 PI, so this is the bounds' share of the full
        // projected height.
        val worldDimensionHeight = (convertLatProjection(bounds.northeast.latitude) - convertLatProjection(bounds.southwest.latitude)) / PI
        val worldDimensionWidth = (bounds.northeast.longitude - bounds.southwest.longitude).let {
            // Across the antimeridian, northeast -170 and southwest 170 give -340, which is
            // corrected to 20, so 20/360 of the width.
            if (it < 0) {
                it + 360
            } else {
                it
            }
        } / 360

        val width = pixelWidth * (1 - 2 * paddingFactor)
        val height = pixelHeight * (1 - 2 * paddingFactor)

        val latZoom = zoom(height, worldDimensionHeight)
        val lngZoom = zoom(width, worldDimensionWidth)

        // Taking the smaller zoom makes both dimensions fit. Zero-size bounds give an infinite
        // zoom, which the cap turns into 20.
        return min(min(latZoom, lngZoom), MAX_ZOOM)
    }

    /**
     * Web Mercator
     */
    private fun convertLatProjection(lat: Double): Double {
        val latInRad = Math.toRadians(lat)
        val convert = ln((1 + sin(latInRad)) / (1 - sin(latInRad))) / 2
        val maxProjection = PI
        val minProjection = -PI
        // Near the poles the logarithm grows without bound, so clamping keeps the value within
        // plus or minus PI before halving.
        return max(min(convert, maxProjection), minProjection) / 2
    }

    private fun zoom(mapPx: Double, fraction: Double): Double {
        // This is the base-2 logarithm of how many tiles the span needs: 512 pixels at a tile size
        // of 256 and fraction 0.5 give log2(4) = 2.
        return ln(mapPx / TILE_SIZE / fraction) / LN2
    }

    private const val MAX_ZOOM = 20.0
    private const val LN2 = 0.6931471805599453
    private val TILE_SIZE = 256.dp
}

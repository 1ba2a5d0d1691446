/*
 * Resolves a navigation request from the current NavDestination to a VoyageMap. Subclasses fill a
 * table of mapping functions keyed by origin id, built once lazily, and may override a shared
 * check that takes precedence over that table.
 */
package com.solsaren.poweredby.core.nav

import androidx.annotation.VisibleForTesting
import androidx.navigation.NavDestination

abstract class VoyageMapper {
    /**
     * Built on first access, after subclass construction, from an empty map the subclass fills.
     */
    private val maps: Map<Int, (Destination) -> VoyageMap> by lazy {
        buildAvailableMaps(mutableMapOf())
    }

    abstract fun buildAvailableMaps(
        availableMaps: MutableMap<Int, (Destination) -> VoyageMap>
    ): Map<Int, (Destination) -> VoyageMap>

    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    open fun checkForCommonDestination(destination: Destination): VoyageMap = VoyageMap.DirectionsNotFound()

    fun findMapFor(coordinates: Pair<NavDestination, Destination>): VoyageMap {
        val origin = coordinates.first.id
        val originName = coordinates.first.label
        val destination = coordinates.second
        val commonDestinationMap = checkForCommonDestination(destination)
        val mappedDestinationFunction = maps[origin]
        // For example, a shared check returning DestinationIdFound wins even when the origin has a
        // table entry.
        return when {
            commonDestinationMap !is VoyageMap.DirectionsNotFound -> commonDestinationMap
            mappedDestinationFunction != null -> mappedDestinationFunction(destination)
            else -> VoyageMap.DirectionsNotFound("VoyageMap not found for origin: $originName and destination: $destination")
        }
    }
}

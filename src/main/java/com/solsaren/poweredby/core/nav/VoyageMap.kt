/*
 * Outcomes of resolving a navigation request: ready directions, a destination id with optional
 * bundle, pop and transition, a back-stack clear, a handled deep link, or a miss.
 */
package com.solsaren.poweredby.core.nav

import android.os.Bundle
import androidx.annotation.IdRes
import androidx.navigation.NavDirections
import dosh.core.DoshAnimation
import dosh.core.model.UrlAction

sealed class VoyageMap {
    data class DirectionsFound(val directions: NavDirections) : VoyageMap()

    /**
     * The message defaults to empty; the mapper treats every instance as a miss whatever its text.
     */
    data class DirectionsNotFound(
        val message: String = ""
    ) : VoyageMap()

    data class DeepLinkHandled(val action: UrlAction?) : VoyageMap()

    data class DestinationIdFound(
        @IdRes val id: Int,
        val bundle: Bundle? = null,
        val popBackStack: Boolean = false,
        val transition: DoshAnimation = DoshAnimation.NO_ANIMATION
    ) : VoyageMap()

    data class ClearUpTo(
        @IdRes val destinationId: Int,
        val inclusive: Boolean = true,
        val nextDestination: Destination? = null
    ) : VoyageMap()
}

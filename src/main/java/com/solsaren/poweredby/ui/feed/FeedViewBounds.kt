/*
 * Immutable pixel measurements for the feed container, its map and its card grid.
 */
package com.solsaren.poweredby.ui.feed

data class FeedViewBounds(
    val containerWidth: Int,
    val mapViewBounds: MapViewBounds,
    val activationCardViewBounds: ActivationCardViewBounds
) {
    /**
     * paddingFactor is a unitless ratio, not a pixel count.
     */
    data class MapViewBounds(val width: Int, val height: Int, val paddingFactor: Double)
    data class ActivationCardViewBounds(val maxColumns: Int, val columnSpacing: Int)
}

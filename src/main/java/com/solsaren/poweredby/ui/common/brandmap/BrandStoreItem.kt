/*
 * Immutable value for one store: title, subtitle, map position, optional background image and
 * venue.
 */
package com.solsaren.poweredby.ui.common.brandmap

import com.google.android.gms.maps.model.LatLng

import dosh.core.model.Image
import dosh.core.model.feed.Venue

/**
 * Data class equality and hashCode use all five properties.
 */
data class BrandStoreItem(
    val title: String,
    val subtitle: String,
    val location: LatLng,
    val background: Image?,
    val venue: Venue,
)

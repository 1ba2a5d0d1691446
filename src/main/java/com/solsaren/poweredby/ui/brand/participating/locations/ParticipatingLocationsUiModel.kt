/*
 * Bundles the data for a list of participating locations, each with its address, contact details,
 * hours, cash back, coordinates and supported cards, alongside screen-wide flags.
 */
package com.solsaren.poweredby.ui.brand.participating.locations

import dosh.core.model.CardType
import dosh.core.model.Image

data class ParticipatingLocationsUiModel(
    val locationsInfo: List<LocationInfo>,
    val showSupportedCards: Boolean,
    val instantOffersIconFeatureAllowed: Boolean,
    val loadMoreButtonEnabled: Boolean,
    val isAuthenticated: Boolean,
    val emptyStatusMessage: Pair<Int, Int>
) {
    data class LocationInfo(
        val address: String,
        val dialLocation: DialLocationUiModel,
        val showHoursOfOperation: Boolean,
        val hours: List<LocationHoursUiModel>,
        val cashBack: String?,
        val cashBackLabel: String?,
        val lat: Double?,
        val lon: Double?,
        val supportedCards: List<CardType>?
    ) {
        /**
         * Pairs each supported card's icon with true. The result is null when supportedCards is
         * null and an empty list when it is empty.
         */
        fun supportedCardImages(): List<Pair<Image, Boolean>>? =
                supportedCards?.map { it.icon to true }
    }
}

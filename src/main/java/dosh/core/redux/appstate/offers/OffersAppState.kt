/*
 * State of the offer search by location: the map title, categories, venues and locations found,
 * with a loading flag and the last error.
 */
package dosh.core.redux.appstate.offers

import dosh.core.model.SearchLocation
import dosh.core.model.feed.Venue

data class LocationSearchAppState(
    val mapTitle: String? = null,
    val categories: List<String>? = null,
    val venues: List<Venue>? = null,
    val error: Throwable? = null,
    val loading: Boolean = false,
    val locations: List<SearchLocation>? = null
)

/**
 * The default holds a LocationSearchAppState with every list null and loading false.
 */
data class OffersAppState(val locationSearchAppState: LocationSearchAppState = LocationSearchAppState())

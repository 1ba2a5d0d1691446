/*
 * MapVenues needs a non-null location, with an optional search term and categories; VenuesLoaded
 * and VenuesFailed carry the results.
 */
package dosh.core.redux.action

import dosh.core.Location
import dosh.core.model.feed.Venue
import dosh.core.redux.DoshAction

sealed class OffersActions : DoshAction {
    data class MapVenues(val searchTerm: String?, val categories: List<String>?, val location: Location) : OffersActions()
    object MapExited : OffersActions()
    data class VenuesLoaded(val venues: List<Venue>) : OffersActions()
    data class VenuesFailed(val error: Throwable) : OffersActions()
}

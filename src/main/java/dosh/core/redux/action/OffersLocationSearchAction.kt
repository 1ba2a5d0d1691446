/*
 * Location search for a feed: a query, a per-feed error reset, and a request to show the offer
 * map. LocationsLoaded and LocationsFailed carry no FeedNavigation.
 */
package dosh.core.redux.action

import dosh.core.Location
import dosh.core.deeplink.DeepLinkAction.FeedNavigation
import dosh.core.model.SearchLocation
import dosh.core.model.feed.Venue
import dosh.core.redux.DoshAction

sealed class OffersLocationSearchAction : DoshAction {
    data class SearchLocationAction(val feedNavigation: FeedNavigation, val query: String) : OffersLocationSearchAction()
    data class ResetError(val feedNavigation: FeedNavigation) : OffersLocationSearchAction()
    /**
     * Every field besides feedNavigation is nullable: title, categories, venues and location.
     */
    data class ShowOfferMapAction(
        val feedNavigation: FeedNavigation,
        val title: String?,
        val categories: List<String>?,
        val venues: List<Venue>?,
        val location: Location?
    ) : OffersLocationSearchAction()
    data class LocationsLoaded(val locations: List<SearchLocation>) : OffersLocationSearchAction()
    data class LocationsFailed(val error: Throwable) : OffersLocationSearchAction()
}

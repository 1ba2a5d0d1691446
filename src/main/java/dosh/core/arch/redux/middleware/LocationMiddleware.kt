/*
 * Runs a location search for each typed query and dispatches the loaded or failed result. A single
 * subscription field holds the running search, so starting a new one first cancels the old one.
 */
package dosh.core.arch.redux.middleware

import com.solsaren.network.threading.RxPoweredByThreadRepository
import dosh.cae.analytics.LocationAnalyticsService
import dosh.core.redux.action.OffersLocationSearchAction
import dosh.core.redux.appstate.PoweredByAppState
import org.rekotlin.Action
import rx.Subscription

/**
 * Looks up the locations matching the text typed in the search, near the user; only the latest
 * text's answer is kept.
 */
class LocationMiddleware(locationAnalyticsService: LocationAnalyticsService, private val repository: RxPoweredByThreadRepository) : DoshMiddleware() {
    /**
     * The subscription of the latest search; null after a blank query.
     */
    private var request: Subscription? = null

    override fun handle(action: Action, before: PoweredByAppState) {
        if (action is OffersLocationSearchAction.SearchLocationAction) {
            // Dropped before anything new starts, so an answer for "Au" can't land after the one
            // for "Aus". A blank query also cancels the running search.
            request?.unsubscribe()
            // A blank or whitespace-only query starts no request and leaves this null.
            request = action.query.takeIf { it.isNotBlank() }?.let { query ->
                repository.searchLocations(query, state.locationAppState.usersLastKnownLocation)
                    .dispatchResult({ OffersLocationSearchAction.LocationsLoaded(it) }, { OffersLocationSearchAction.LocationsFailed(it) })
            }
        }
    }
}

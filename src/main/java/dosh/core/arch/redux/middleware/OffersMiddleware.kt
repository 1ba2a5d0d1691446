/*
 * Fetches the venues for the offers map and dispatches them as loaded or failed. The running
 * request sits in a single field, so each new map search or map exit cancels it.
 */
package dosh.core.arch.redux.middleware

import com.solsaren.network.threading.RxPoweredByThreadRepository
import dosh.core.arch.redux.translator.OffersTranslator
import dosh.core.redux.action.OffersActions
import dosh.core.redux.appstate.PoweredByAppState
import org.rekotlin.Action
import rx.Subscription

/**
 * Fetches the venues of the offers map; leaving the map drops a request still running.
 */
class OffersMiddleware(private val repository: RxPoweredByThreadRepository, offersTranslator: OffersTranslator) : DoshMiddleware() {
    /**
     * Reset by each map search; leaving the map cancels it but does not null it.
     */
    private var request: Subscription? = null

    override fun handle(action: Action, before: PoweredByAppState) {
        when (action) {
            is OffersActions.MapVenues -> {
                // Cancels the previous search so its late result can't overwrite the newer one.
                request?.unsubscribe()
                request = repository.getMapVenues(action.location, action.searchTerm, action.categories)
                    .dispatchResult({ OffersActions.VenuesLoaded(it) }, { OffersActions.VenuesFailed(it) })
            }
            is OffersActions.MapExited -> request?.unsubscribe()
        }
    }
}

package dosh.core.arch.redux.middleware

import com.solsaren.network.Endpoint
import com.solsaren.network.threading.RxPoweredByThreadRepository
import dosh.core.arch.redux.translator.FeatureTranslator
import dosh.core.arch.redux.translator.RootStateTranslator
import dosh.core.arch.utils.IGlobalPreferences
import dosh.core.deeplink.DeepLinkAction.FeedNavigation
import dosh.core.redux.action.FeedAction
import dosh.core.redux.action.SessionAction
import dosh.core.redux.appstate.PoweredByAppState
import org.rekotlin.Action

/**
 * A new token fetcher starts a new session: the user configuration is fetched again (the session
 * precondition dispatches its outcome). Once it tells whether the user is authenticated, the main
 * feed and every feed opened meanwhile (by a link) are loaded; a refused session loads them too,
 * so the feeds show the refusal.
 */
class PoweredByAuthenticationMiddleware(
    private val repository: RxPoweredByThreadRepository,
    preferences: IGlobalPreferences,
    featureTranslator: FeatureTranslator,
    private val appStateTranslator: RootStateTranslator
) : DoshMiddleware() {

    override fun handle(action: Action, before: PoweredByAppState) {
        when (action) {
            is SessionAction.SessionTokenFetcherUpdated -> repository.getUserConfiguration(Endpoint.AUTHENTICATED, {}, {})
            is SessionAction.UserConfigurationFetched, is SessionAction.UserConfigurationError ->
                if (appStateTranslator.isAuthenticated(before) == null) {
                    (listOf(FeedNavigation.MAIN_FEED) + before.feedAppState.entries.keys).distinct().forEach { dispatch(FeedAction.Refresh(it)) }
                }
        }
    }
}

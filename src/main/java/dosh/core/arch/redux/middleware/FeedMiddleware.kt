/*
 * Runs the feed's side effects after the reducer has handled each action. Refresh, filter and
 * search actions fetch the feed's first page, LoadMore fetches the page after the stored cursor,
 * and bonus and welcome-offer actions call the server and then fetch again. Each fetch reads the
 * feed entry, search and location from the current state, so it sees what the reducer just stored,
 * and keeps one live request per feed in requests. Results come back as Loaded or Failed actions
 * dispatched through the whole chain.
 */
package dosh.core.arch.redux.middleware

import com.solsaren.network.threading.RxPoweredByThreadRepository
import com.solsaren.poweredby.ui.feed.EmptyState
import dosh.cae.analytics.FeedAnalyticsService
import dosh.cae.analytics.OffersAnalyticsService
import dosh.core.arch.redux.translator.FeatureTranslator
import dosh.core.arch.redux.translator.FeedTranslator
import dosh.core.arch.redux.translator.RootStateTranslator
import dosh.core.arch.ui.utils.CountDownNotifierManager
import dosh.core.deeplink.DeepLinkAction.FeedNavigation
import dosh.core.performance.PerformanceInspector
import dosh.core.redux.action.FavoriteAction
import dosh.core.redux.action.FeedAction
import dosh.core.redux.action.WelcomeOfferAction
import dosh.core.redux.appstate.InlineHeader
import dosh.core.redux.appstate.PoweredByAppState
import org.rekotlin.Action
import rx.Subscription

/**
 * Fetches feed pages with the criteria the reducer has just put in the feed's entry, runs the feed
 * mutations (reveal, bonuses, welcome offer, favorites) and reports the feed's tap events.
 */
class FeedMiddleware(
    private val repository: RxPoweredByThreadRepository,
    private val feedAnalyticsService: FeedAnalyticsService,
    timerUtil: CountDownNotifierManager,
    private val offersAnalyticsService: OffersAnalyticsService,
    private val feedTranslator: FeedTranslator,
    private val appStateTranslator: RootStateTranslator,
    featureTranslator: FeatureTranslator,
    performanceInspector: PerformanceInspector
) : DoshMiddleware() {
    /** The page request of each feed; a newer one replaces (and drops) the older. */
    private val requests = mutableMapOf<FeedNavigation, Subscription>()

    override fun handle(action: Action, before: PoweredByAppState) {
        // These six actions differ only in what the reducer changed in the feed's entry; each then
        // fetches from the first page.
        when (action) {
            is FeedAction.Refresh -> fetch(action.feedNavigation)
            is FeedAction.RefreshForSegment -> fetch(action.feedNavigation)
            is FeedAction.ApplyFilters -> fetch(action.feedNavigation)
            is FeedAction.RemoveFilter -> fetch(action.feedNavigation)
            is FeedAction.Search -> fetch(action.feedNavigation)
            is FeedAction.ClearSearch -> fetch(action.feedNavigation)
            is FeedAction.LoadMore -> feedTranslator.getFeedEntryByAction(before, action.feedNavigation)?.pagedData
                ?.takeIf { !it.loading && it.cursor != null }?.let { fetch(action.feedNavigation, it.cursor) }
            is FeedAction.Close -> requests.remove(action.feedNavigation)?.unsubscribe()
            is FeedAction.ActivateOfferRevealed -> {
                // The reveal event is sent before the request, so it is reported even when the
                // reveal fails.
                feedAnalyticsService.track("ContentFeedOfferRevealed", "offerId" to action.offerId, "analytics" to action.analytic)
                // The success factory returns null, so a success dispatches nothing; a failure
                // dispatches ActionFailed for that feed.
                repository.revealOffer(action.offerId).dispatchResult({ null }, { FeedAction.ActionFailed(action.feedNavigation, it) })
            }
            // The bonus changed on the server: the feed is fetched again in place.
            is FeedAction.ActivateBonus -> repository.activateBonus(action.sectionId, action.id)
                .subscribe({ fetch(action.subFeed) }, { dispatch(FeedAction.ActionFailed(action.subFeed, it)) })
            is FeedAction.RedeemBonus -> repository.redeemBonus(action.sectionId, action.id)
                .subscribe({ fetch(action.subFeed) }, { dispatch(FeedAction.ActionFailed(action.subFeed, it)) })
            is FeedAction.TrackContentFeedSectionHeaderActionTapped -> feedAnalyticsService.track(
                "ContentFeedSectionHeaderActionTapped", "feedId" to action.feedNavigation.feedId, "analytics" to action.analytics
            )
            is FeedAction.TrackContentFeedItemTapped -> feedAnalyticsService.track(
                "ContentFeedItemTapped", "feedId" to action.feedNavigation.feedId, "analytics" to action.analytics
            )
            is FeedAction.TrackContentFeedUnlockTapped -> feedAnalyticsService.track("ContentFeedUnlockTapped", "feedId" to action.feedNavigation.feedId)
            is FeedAction.TrackLoadMoreVenuesTapped -> offersAnalyticsService.track(
                "LoadMoreVenuesTapped", "offerName" to action.offerName, "offerId" to action.offerId, "feedId" to action.feedType.feedId
            )
            is WelcomeOfferAction.ActivateWelcomeOffer -> repository.activateWelcomeOffer(action.offer.id, action.didReselect).subscribe(
                { dispatch(WelcomeOfferAction.ActivateWelcomeOfferSuccess, FeedAction.Refresh(FeedNavigation.MAIN_FEED)) },
                { dispatch(WelcomeOfferAction.ActivateWelcomeOfferFailed(it)) }
            )
            is FavoriteAction.AttemptToFavoriteBrand -> repository.favoriteBrand(action.brandId)
                .dispatchResult({ FavoriteAction.AttemptSucceeded(action.brandId, it) }, { FavoriteAction.AttemptFailed(action.brandId, it) })
            is FavoriteAction.AttemptToUnFavoriteBrand -> repository.unfavoriteBrand(action.brandId)
                .dispatchResult({ FavoriteAction.AttemptSucceeded(action.brandId, it) }, { FavoriteAction.AttemptFailed(action.brandId, it) })
        }
    }

    /** The first page (or the one at [cursor], appended) of [feed], with its entry's criteria. */
    private fun fetch(feed: FeedNavigation, cursor: String? = null) {
        // Uses the current state, not the state from before the action, so the criteria the
        // reducer just set are used; a feed with no entry is not fetched.
        val entry = feedTranslator.getFeedEntryByAction(state, feed) ?: return
        val search = entry.searchAppState
        // The user's last known location; a null here also plays into the empty-state choice
        // below.
        val location = feedTranslator.getUsersLastKnowLocation(state)
        // Unsubscribing from the feed's running request first keeps an older, slower page from
        // being dispatched after the newer one.
        requests.remove(feed)?.unsubscribe()
        // The search's normalized location wins over the typed search location when present; the
        // cursor is null for a first page.
        requests[feed] = repository.getFeed(
            feed.feedId, entry.feedContext, entry.showByOptions, search.searchTerm,
            search.locationNormalized?.location ?: search.searchLocation, location, cursor
        ).subscribe({ page ->
            // An empty main feed without the user's location asks for it.
            val emptyState = when {
                // No empty state when the page has sections, the location is known, or the feed is
                // not the main feed; for example, a main feed with no sections and no location,
                // for a signed-in user, gives AUTHENTICATED_NO_LOCATION.
                page.sections.isNotEmpty() || location != null || feed != FeedNavigation.MAIN_FEED -> null
                // isAuthenticated can return null; only true picks the authenticated state, so
                // null and false both fall to NO_LOCATION.
                appStateTranslator.isAuthenticated(state) == true -> EmptyState.AUTHENTICATED_NO_LOCATION
                else -> EmptyState.NO_LOCATION
            }
            // The last flag is true for a cursor fetch, marking the page as one to append; the
            // inline header is wrapped only when the page has one.
            dispatch(FeedAction.Loaded(feed, page.sections, page.inlineHeader?.let(::InlineHeader), page.contentFeedHeader,
                page.floatingActionCard, emptyState, page.feedContext, page.nextCursor, cursor != null))
        }, { dispatch(FeedAction.Failed(feed, it)) })
    }
}

/*
 * Turns the deep link in a UrlAction into side effects. It tracks any analytics, dispatches Redux
 * actions to the PoweredByAppState store for the feed, map and search cases, and reports where to
 * navigate through onDestinationDetermined instead of opening screens itself. Web links and SDK
 * callbacks go through their own callbacks, and an SDK callback that the host accepts finishes the
 * activity. The Boolean result tells the caller whether the deep link action kind was recognised.
 */
package com.solsaren.poweredby.ui

import com.solsaren.poweredby.DoshCallbackInterface
import com.solsaren.poweredby.core.nav.Destination
import dosh.core.deeplink.DeepLinkAction
import dosh.core.deeplink.DeepLinkAction.AccountSummary
import dosh.core.deeplink.DeepLinkAction.Cards
import dosh.core.deeplink.DeepLinkAction.EducationalAlert
import dosh.core.deeplink.DeepLinkAction.FeedNavigation
import dosh.core.deeplink.DeepLinkAction.LinkCards
import dosh.core.deeplink.DeepLinkAction.NoOp
import dosh.core.deeplink.DeepLinkAction.OfferFeed
import dosh.core.deeplink.DeepLinkAction.OfferInterstitials
import dosh.core.deeplink.DeepLinkAction.OffersMap
import dosh.core.deeplink.DeepLinkAction.OffersSearch
import dosh.core.deeplink.DeepLinkAction.SDKCallback
import dosh.core.deeplink.DeepLinkAction.SearchEdit
import dosh.core.deeplink.DeepLinkAction.WebLink
import dosh.core.model.CardLinkContext
import dosh.core.model.UrlAction
import dosh.core.redux.action.FeedAction
import dosh.core.redux.action.FeedActionSearchDispatcher
import dosh.core.redux.action.OffersLocationSearchAction.ShowOfferMapAction
import dosh.core.redux.action.UrlAnalyticsAction
import dosh.core.redux.appstate.PoweredByAppState
import org.rekotlin.StoreType

/**
 * Handles deep links by dispatching actions to the Redux store
 * and invoking callbacks for navigation decisions.
 * This class does NOT have UI dependencies.
 */
class PoweredByDeepLinkHandler(
    private val store: StoreType<PoweredByAppState>,
    doshCallbackInterface: DoshCallbackInterface? = null,
    private val onActivityFinishCallback: () -> Unit,
    private val onOpenWebLinkCallback: (String) -> Unit,
    private val onDestinationDetermined: (Destination) -> Unit
) {
    /**
     * Being a var, this can be replaced after construction. SDKCallback links read whatever value
     * it holds when they are handled, and while it is null they return true without doing
     * anything.
     */
    internal var doshCallbackInterface: DoshCallbackInterface? = doshCallbackInterface

    /**
     * Handles a deep link action by dispatching to the appropriate store action
     * and invoking navigation callbacks.
     *
     * @param urlAction The URL action containing the deep link
     * @param isLaunch Whether this is initiated by app launch
     * @return true if the deep link was handled, false otherwise
     */
    fun handleDeepLink(urlAction: UrlAction?, isLaunch: Boolean = false): Boolean {
        // Analytics are tracked before the action is examined. So a UrlAction that carries
        // analytics is tracked even when its deep link action is null or unrecognised and the
        // method returns false.
        urlAction?.analytics?.let {
            store.dispatch(UrlAnalyticsAction.Track(it))
        }

        // A null urlAction or a null deepLinkAction falls through to the else branch and returns
        // false, as does any action kind not matched below.
        return when (val deepLinkAction: DeepLinkAction? = urlAction?.deepLinkAction) {
            is FeedNavigation.OfferSubFeed,
            is FeedNavigation.CollectionFeed,
            is FeedNavigation.BrandOffers,
            is FeedNavigation.ContentFeed -> {
                // The four feed kinds share one path: each is converted to a content feed, passing
                // null. Only a non-null result is dispatched and navigated to; a null result
                // returns false and nothing is dispatched.
                val feedNavigation = (deepLinkAction as FeedNavigation).convertToContentFeed(null)
                if (feedNavigation != null) {
                    // The store dispatch runs before the destination callback, so the feed action
                    // has already reached the store when the callback runs.
                    store.dispatch(FeedAction.NavigateToContentFeed(feedNavigation))
                    onDestinationDetermined(Destination.ContentFeed(feedNavigation))
                    true
                } else {
                    false
                }
            }

            is AccountSummary -> {
                // At launch the description is dropped and a separate launch destination is used.
                // Cards and the offers map follow the same isLaunch split.
                if (isLaunch) {
                    onDestinationDetermined(Destination.LaunchAccountSummary)
                } else {
                    onDestinationDetermined(Destination.AccountSummary(deepLinkAction.description))
                }
                true
            }

            is OfferFeed -> {
                onDestinationDetermined(Destination.OfferFeed)
                true
            }

            is OffersMap -> {
                val action = ShowOfferMapAction(
                    feedNavigation = deepLinkAction.feedNavigation,
                    title = deepLinkAction.title,
                    categories = deepLinkAction.categories,
                    venues = deepLinkAction.venues,
                    location = deepLinkAction.location
                )
                // The map action is dispatched in both cases, so the map state is set whether or
                // not the navigation is a launch; only the non-launch destination carries
                // feedNavigation.
                store.dispatch(action)
                if (isLaunch) {
                    onDestinationDetermined(Destination.LaunchOffersMap)
                } else {
                    onDestinationDetermined(Destination.OffersMap(deepLinkAction.feedNavigation))
                }
                true
            }

            is SDKCallback -> {
                doshCallbackInterface?.let {
                    // A true result from the host finishes the activity, and false leaves it open.
                    // Either way, handleDeepLink reports the link as handled.
                    if (it.onCallBackTrigger(deepLinkAction.name, deepLinkAction.context)) {
                        onActivityFinishCallback()
                    }
                }
                true
            }

            is WebLink -> {
                // The raw action string is passed on unchanged, so the callback does the parsing
                // and opening.
                onOpenWebLinkCallback(deepLinkAction.rawAction)
                true
            }

            is EducationalAlert -> {
                onDestinationDetermined(Destination.EducationalAlert(deepLinkAction.id))
                true
            }

            is Cards -> {
                if (isLaunch) {
                    onDestinationDetermined(Destination.LaunchCards)
                } else {
                    onDestinationDetermined(Destination.Cards)
                }
                true
            }

            is LinkCards -> {
                // The context is always NORMAL, whatever the LinkCards action contains.
                onDestinationDetermined(Destination.CardLink(CardLinkContext.NORMAL))
                true
            }

            is OffersSearch -> {
                // No destination callback is invoked here. The dispatcher builds feed actions from
                // the deep link, its feedNavigation and the last known location read from the
                // current store state, and it sends them through store.dispatch.
                val location = store.state.locationAppState.usersLastKnownLocation
                FeedActionSearchDispatcher(deepLinkAction.feedNavigation)
                    .dispatchFeedAction(deepLinkAction, { action -> store.dispatch(action) }, location)
                true
            }

            is SearchEdit -> {
                onDestinationDetermined(Destination.SearchEdit(deepLinkAction))
                true
            }

            is OfferInterstitials -> {
                onDestinationDetermined(Destination.OfferInterstitials)
                true
            }

            is DeepLinkAction.WelcomeOffer -> {
                onDestinationDetermined(Destination.WelcomeOffer)
                true
            }

            is NoOp -> true

            else -> false
        }
    }
}

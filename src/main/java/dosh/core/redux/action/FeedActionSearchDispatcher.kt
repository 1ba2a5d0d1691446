package dosh.core.redux.action

import dosh.core.Location
import dosh.core.deeplink.DeepLinkAction
import dosh.core.redux.DoshAction

/**
 * Turns an offers-search deep link into a [FeedAction.Search] for [feedNavigation], searching
 * around the user's location.
 */
class FeedActionSearchDispatcher(private val feedNavigation: DeepLinkAction.FeedNavigation) {
    fun dispatchFeedAction(deepLinkAction: DeepLinkAction.OffersSearch, dispatch: (DoshAction) -> Unit, location: Location?) {
        dispatch(FeedAction.Search(deepLinkAction.term ?: "", location, null, feedNavigation))
    }
}

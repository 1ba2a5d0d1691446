/*
 * Answers the feed questions from a PoweredByAppState, one slice per getter, through safe casts
 * and safe calls. The flag getters supply fixed defaults when the feed state is absent.
 */
package dosh.core.arch.redux.translator

import dosh.core.deeplink.DeepLinkAction
import dosh.core.redux.appstate.BaseAppState
import dosh.core.redux.appstate.PoweredByAppState

/**
 * Null (or false) for any state that is not a PoweredByAppState. Authentication counts as false
 * while it is undetermined.
 */
class PoweredByFeedTranslator : FeedTranslator {
    /**
     * Looks the entry up through the feed state, so a missing feed state gives null.
     */
    override fun getFeedEntryByAction(state: BaseAppState, feedNavigation: DeepLinkAction.FeedNavigation) =
        getFeedAppState(state)?.getFeedEntryByAction(feedNavigation)
    override fun getFeedAppState(state: BaseAppState) = (state as? PoweredByAppState)?.feedAppState
    override fun getWelcomeOfferAppState(state: BaseAppState) = (state as? PoweredByAppState)?.welcomeOfferAppState
    override fun getUsersLastKnowLocation(state: BaseAppState) = (state as? PoweredByAppState)?.locationAppState?.usersLastKnownLocation
    override fun getUsersLastKnownAddress(state: BaseAppState) = (state as? PoweredByAppState)?.locationAppState?.usersLastKnownAddress
    /**
     * Built on the nullable getter: null or false becomes false, and true stays true.
     */
    override fun getAuthenticationStatus(state: BaseAppState) = getNullableAuthenticationStatus(state) == true
    override fun getNullableAuthenticationStatus(state: BaseAppState) = (state as? PoweredByAppState)?.sessionAppState?.authenticated
    override fun getOffersLocked(state: BaseAppState) = (state as? PoweredByAppState)?.sessionAppState?.offersLocked
    override fun getAccountSummaryAppState(state: BaseAppState) = (state as? PoweredByAppState)?.accountSummaryAppState
    /**
     * Defaults to true: with no feed state, pinning stays on unless the feed state turns it off.
     */
    override fun isCertificatePinningEnabled(state: BaseAppState) = getFeedAppState(state)?.certificatePinningEnabled ?: true
    /**
     * Defaults to false: with no feed state, showing a feed triggers no refresh.
     */
    override fun shouldRefreshOnFeedShow(state: BaseAppState) = getFeedAppState(state)?.shouldRefreshOnFeedShow ?: false
    /**
     * Null when either the offers slice or its location search part is missing.
     */
    override fun getOffersLocationSearchAppState(state: BaseAppState) = (state as? PoweredByAppState)?.offersAppState?.locationSearchAppState
}

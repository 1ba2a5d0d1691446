/*
 * Answers feed screens' questions about the store state: feed entries, welcome offer, location,
 * session and refresh flags. Most answers are nullable, so a state without that slice yields null.
 */
package dosh.core.arch.redux.translator

import dosh.core.Location
import dosh.core.deeplink.DeepLinkAction
import dosh.core.redux.appstate.AccountSummaryAppState
import dosh.core.redux.appstate.Address
import dosh.core.redux.appstate.BaseAppState
import dosh.core.redux.appstate.FeedAppState
import dosh.core.redux.appstate.FeedEntry
import dosh.core.redux.appstate.WelcomeOfferAppState
import dosh.core.redux.appstate.offers.LocationSearchAppState

interface FeedTranslator {
    /**
     * The entry for one feed screen, or null when there is none.
     */
    fun getFeedEntryByAction(state: BaseAppState, feedNavigation: DeepLinkAction.FeedNavigation): FeedEntry?
    fun getFeedAppState(state: BaseAppState): FeedAppState?
    fun getWelcomeOfferAppState(state: BaseAppState): WelcomeOfferAppState?
    fun getUsersLastKnowLocation(state: BaseAppState): Location?
    fun getUsersLastKnownAddress(state: BaseAppState): Address?
    fun getAuthenticationStatus(state: BaseAppState): Boolean
    /**
     * Unlike getAuthenticationStatus, this one can answer null, which keeps the "not yet known"
     * case apart from false.
     */
    fun getNullableAuthenticationStatus(state: BaseAppState): Boolean?
    fun getOffersLocked(state: BaseAppState): Boolean?
    fun getAccountSummaryAppState(state: BaseAppState): AccountSummaryAppState?
    fun isCertificatePinningEnabled(state: BaseAppState): Boolean
    /**
     * A plain Boolean, so a state without feed data still gives a definite answer.
     */
    fun shouldRefreshOnFeedShow(state: BaseAppState): Boolean
    fun getOffersLocationSearchAppState(state: BaseAppState): LocationSearchAppState?
}

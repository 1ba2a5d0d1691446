/*
 * Feeds actions straight to PoweredByAppReducer and reads the results through the translators,
 * with no store or middleware involved. Each test builds a state by folding actions in order, then
 * checks one area: resetting the entered card, loading the vault token, clearing the user, opening
 * an offer interstitial, and the program name and delayed actions.
 */
package dosh.core.redux

import dosh.core.arch.redux.translator.PoweredByBrandTranslator
import dosh.core.arch.redux.translator.PoweredByDelayTranslator
import dosh.core.arch.redux.translator.PoweredByFeedTranslator
import dosh.core.arch.redux.translator.PoweredByRootStateTranslator
import dosh.core.deeplink.DeepLinkAction
import dosh.core.deeplink.DeepLinkAction.FeedNavigation.Companion.MAIN_FEED
import dosh.core.model.CardLinkConfiguration
import dosh.core.model.CardNetwork
import dosh.core.model.Image
import dosh.core.model.Image.ScalingMode
import dosh.core.model.brand.OfferInterstitialState
import dosh.core.model.brand.OfferSelectionSource
import dosh.core.model.feed.Analytic
import dosh.core.redux.action.AccountSummaryAction
import dosh.core.redux.action.CardLinkConfigurationLoaded
import dosh.core.redux.action.CardTokenizationError
import dosh.core.redux.action.CardVaultingAction
import dosh.core.redux.action.ConsumerConfigurationAction
import dosh.core.redux.action.FavoriteAction
import dosh.core.redux.action.FeedAction
import dosh.core.redux.action.NumberChanged
import dosh.core.redux.action.OfferInterstitialActions
import dosh.core.redux.action.ResetAppState
import dosh.core.redux.action.SessionAction
import dosh.core.redux.appstate.AccountSummaryAppState
import dosh.core.redux.appstate.CardVaultingAppState
import dosh.core.redux.appstate.FeatureAppState
import dosh.core.redux.appstate.LinkCardAppState
import dosh.core.redux.appstate.OfferInterstitials
import dosh.core.redux.appstate.OfferInterstitialsAppState
import dosh.core.redux.appstate.PoweredByAppState
import dosh.core.redux.appstate.UserConfiguration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.rekotlin.Action

class CoreReducerTest {

    private val reducer = PoweredByAppReducer()
    /**
     * Actions are applied left to right, each to the state the previous one produced. The fold
     * starts from a default PoweredByAppState unless a state is passed by name.
     */
    private fun reduce(vararg actions: Action, state: PoweredByAppState = PoweredByAppState()) =
        actions.fold(state) { s, a -> reducer.handleAction(a, s) }

    @Test
    fun `ResetAppState clears the entered card, keeps the configuration and settles`() {
        val config = CardLinkConfiguration(listOf(CardNetwork.DISCOVER), null, null)
        // The spaced number starting with 37 is recognised as AMEX. A tokenization error is
        // applied too, so the reset has both a number and an error to drop.
        val typed = reduce(CardLinkConfigurationLoaded(config), NumberChanged("3782 8224 6310 005"), CardTokenizationError(Exception("x")))
        assertEquals(CardNetwork.AMEX, typed.linkCardAppState.cardInfo.match.network)
        val reset = reduce(ResetAppState(), state = typed)
        // Only the loaded configuration survives: the result equals a fresh LinkCardAppState
        // holding it.
        assertEquals(LinkCardAppState(cardLinkConfiguration = config), reset.linkCardAppState)
        // A second reset leaves the state equal, so ResetAppState is idempotent.
        assertEquals(reset, reduce(ResetAppState(), state = reset))
    }

    @Test
    fun `the vault token is loading from the fetch until its result, which clears the other result`() {
        val fetching = reduce(CardVaultingAction.FetchBraintreeConfiguration)
        assertEquals(CardVaultingAppState(isLoadingBraintreeToken = true), fetching.cardVaultingAppState)
        val loaded = reduce(CardVaultingAction.BraintreeTokenLoaded("tok"), state = fetching)
        // The loaded token clears the loading flag, leaving only the token.
        assertEquals(CardVaultingAppState(braintreeToken = "tok"), loaded.cardVaultingAppState)
        val error = IllegalStateException("down")
        // A new fetch followed by a failure leaves only the error; the earlier token tok is gone
        // as well.
        val failed = reduce(CardVaultingAction.FetchBraintreeConfiguration, CardVaultingAction.BraintreeTokenFailed(error), state = loaded)
        assertEquals(CardVaultingAppState(braintreeTokenError = error), failed.cardVaultingAppState)
    }

    @Test
    fun `clearing the user keeps the account summary authorize just set and drops the user's data`() {
        val feed = PoweredByFeedTranslator()
        // The state before clearing holds a main-feed entry, a favourite brand, certificate
        // pinning turned off, an authenticated user configuration and an account summary.
        val before = reduce(
            FeedAction.Refresh(MAIN_FEED), FavoriteAction.AttemptSucceeded("b1", true),
            FeedAction.UpdateCertificatePinningEnabled(MAIN_FEED, false),
            SessionAction.UserConfigurationFetched(UserConfiguration(true, false, false, FeatureAppState())),
            AccountSummaryAction.UserUpdateAccountSummaryAction("Ann", "img")
        )
        assertTrue(feed.getAuthenticationStatus(before))
        val after = reduce(SessionAction.UserCleared, state = before)
        // UserCleared drops the feed entry, the favourites and the authentication, but keeps the
        // account summary's name and image.
        assertEquals(AccountSummaryAppState("Ann", "img"), feed.getAccountSummaryAppState(after))
        assertNull(feed.getFeedEntryByAction(after, MAIN_FEED))
        assertTrue(after.brandFavorites.isEmpty())
        assertFalse(feed.getAuthenticationStatus(after))
        // After clearing, the nullable status is null rather than false, while the plain getter
        // reads false.
        assertNull(feed.getNullableAuthenticationStatus(after))
        assertFalse(feed.isCertificatePinningEnabled(after))
        assertTrue(feed.shouldRefreshOnFeedShow(after))
    }

    @Test
    fun `an interstitial link puts its destination in the state before the screen opens, and leaving marks it`() {
        val brand = PoweredByBrandTranslator()
        val destination = DeepLinkAction.WebLink("https://shop.example.org")
        val texts = OfferInterstitials(OfferInterstitials.Out("Out", "Steps", listOf("Pay with your card"), null, "OK"), null)
        val logo = Image("https://img.example.test/logo.png", ScalingMode.FIT)
        val analytics = listOf(Analytic("offerId", "o1"))
        val link = DeepLinkAction.OfferInterstitials("poweredbydosh://interstitials", destination, texts, logo, analytics)
        // The trigger from the feed and a direct OfferSelected must produce equal whole states, so
        // both paths set up the interstitial in the same way.
        val triggered = reduce(FeedAction.DeepLinkActionTrigger(MAIN_FEED, link))
        val selected = reduce(OfferInterstitialActions.OfferSelected(link, OfferSelectionSource.RESTRICTIONS))
        assertEquals(selected, triggered)
        assertEquals(destination, brand.getOfferInterstitialsAppState(selected)!!.deepLinkAction)
        // The interstitial state is copied from the result, so this comparison checks only the
        // texts, logo, analytics and destination.
        assertEquals(OfferInterstitialsAppState(texts, logo, analytics, destination, brand.getOfferInterstitialsAppState(selected)!!.offerInterstitialState),
            brand.getOfferInterstitialsAppState(selected))
        assertNotEquals(OfferInterstitialState.OUT_ENDED, brand.getOfferInterstitialsAppState(selected)!!.offerInterstitialState)
        val out = reduce(OfferInterstitialActions.NavigatingOutFromInterstitial, state = selected)
        // Navigating out marks the interstitial OUT_ENDED, and coming back moves it off that state
        // again.
        assertEquals(OfferInterstitialState.OUT_ENDED, brand.getOfferInterstitialsAppState(out)!!.offerInterstitialState)
        val back = reduce(OfferInterstitialActions.ComingBackFromInterstitial, state = out)
        assertNotEquals(OfferInterstitialState.OUT_ENDED, brand.getOfferInterstitialsAppState(back)!!.offerInterstitialState)
    }

    @Test
    fun `translators fall back to the feed title for the program name and drop a revealed offer when its time is up`() {
        val root = PoweredByRootStateTranslator()
        val titled = reduce(ConsumerConfigurationAction.UiOptionsUpdated("Rewards", false))
        // The name comes from UpdateRewardsProgramName when that is set, otherwise from the title
        // in UiOptionsUpdated, and is empty when neither was dispatched.
        assertEquals("", root.getProgramName(PoweredByAppState()))
        assertEquals("Rewards", root.getProgramName(titled))
        assertEquals("Club", root.getProgramName(reduce(ConsumerConfigurationAction.UpdateRewardsProgramName("Club"), state = titled)))

        val delays = PoweredByDelayTranslator()
        // A reveal with a 5000 ms limit schedules one RemoveOfferAction for the same offer and
        // feed, to run after those 5000 ms.
        assertEquals(listOf(5_000L to FeedAction.RemoveOfferAction(null, "o1", MAIN_FEED)),
            delays.getDelayedActions(FeedAction.ActivateOfferRevealed("o1", 5_000L, null, MAIN_FEED)))
        // An offer revealed without a time limit stays.
        assertTrue(delays.getDelayedActions(FeedAction.ActivateOfferRevealed("o1", 0L, null, MAIN_FEED)).isEmpty())
        assertTrue(delays.getDelayedActions(FeedAction.Refresh(MAIN_FEED)).isEmpty())
    }
}

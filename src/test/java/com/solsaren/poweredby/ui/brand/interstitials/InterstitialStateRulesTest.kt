/*
 * Exercises OfferInterstitialViewModel directly against a real redux store, without any views.
 * select puts an offer's interstitial into the store as a selection from the restrictions screen.
 * screen builds a view model on a ViewModelStore, and clearing that store stands for dismissing
 * the screen. values records every emission of a LiveData, and the tests call the view model's
 * lifecycle and button methods in the order a screen would. JUnit makes a fresh instance for each
 * test, so each test starts from a new store.
 */
package com.solsaren.poweredby.ui.brand.interstitials

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import dosh.cae.analytics.AnalyticsProvidersDAO
import dosh.cae.analytics.OffersAnalyticsService
import dosh.core.arch.redux.translator.PoweredByBrandTranslator
import dosh.core.arch.utils.GlobalPreferencesImpl
import dosh.core.deeplink.DeepLinkAction
import dosh.core.model.brand.OfferInterstitialState
import dosh.core.model.brand.OfferSelectionSource
import dosh.core.redux.PoweredByAppReducer
import dosh.core.redux.PoweredByReduxBuilder
import dosh.core.redux.action.OfferInterstitialActions
import dosh.core.redux.appstate.OfferInterstitials
import dosh.core.redux.appstate.PoweredByAppState
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The offer interstitial's states: out screen, rules acknowledgement, the link, the return's terms, closing. */
@RunWith(RobolectricTestRunner::class)
class InterstitialStateRulesTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Built from a default PoweredByAppState; after that, the tests change state only through
     * dispatch.
     */
    private val store = PoweredByReduxBuilder.build(PoweredByAppReducer(), PoweredByAppState(), listOf())
    private val shop = DeepLinkAction.WebLink("https://shop.example.test/lumen")
    private val content = OfferInterstitials(
        OfferInterstitials.Out("Heading out", "To earn:", listOf("Pay with a linked card"), null, "Got it"),
        OfferInterstitials.In("Welcome back", "Cash back is paid on eligible purchases.", "No gift cards.", "Done"))

    /**
     * Passing null selects an offer that has no interstitial content at all.
     */
    private fun select(interstitials: OfferInterstitials? = content) = store.dispatch(OfferInterstitialActions.OfferSelected(
        DeepLinkAction.OfferInterstitials("poweredbydosh://interstitials", shop, interstitials), OfferSelectionSource.RESTRICTIONS))

    /** A screen's view model, cleared (the screen dismissed) by clearing [owner]. */
    private fun screen(owner: ViewModelStore = ViewModelStore()) = ViewModelProvider(owner, object : ViewModelProvider.Factory {
        // The factory builds every requested class as an OfferInterstitialViewModel, hence the
        // unchecked cast. An owner that already holds a view model returns it without calling the
        // factory.
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>) = OfferInterstitialViewModel(app, store, PoweredByBrandTranslator(),
            GlobalPreferencesImpl(app), OffersAnalyticsService(AnalyticsProvidersDAO(listOf()))) as T
    })[OfferInterstitialViewModel::class.java]

    /**
     * The observer is never removed. It also receives the current value at once if one is set, so
     * a close signal sent while the view model was being built still shows up.
     */
    private fun <T> LiveData<T>.values() = mutableListOf<T>().also { values -> observeForever { values += it } }

    private fun interstitialState() = store.state.offerInterstitialsAppState?.offerInterstitialState

    @Test
    fun `the rules wait for their button until acknowledged once, after which the out screen goes straight to the link`() {
        select()
        val first = screen()
        val firstOut = first.destinationLiveData.values()
        assertEquals("Got it", first.uiModelLiveData.value!!.buttonText)
        first.onAckButtonClicked() // still playing in
        first.onOutAnimationFinished()
        assertEquals(listOf<InterstitialDestination>(), firstOut)
        // Only this tap, after the animation has finished, sends the link destination.
        first.onAckButtonClicked()
        assertEquals(listOf(InterstitialDestination.DeepLink(shop)), firstOut)

        select()
        val second = screen()
        val secondOut = second.destinationLiveData.values()
        // After one acknowledgement, the second selection's out screen has no button, and the
        // animation's end sends the link by itself.
        assertEquals(null, second.uiModelLiveData.value!!.buttonText)
        second.onOutAnimationFinished()
        assertEquals(listOf(InterstitialDestination.DeepLink(shop)), secondOut)
    }

    @Test
    fun `an offer without interstitial content closes the screen at once`() {
        select(null)
        // The close signal is already set when the view model exists, before any call is made on
        // it.
        assertEquals(listOf(true), screen().closeScreenLiveData.values())
    }

    @Test
    fun `back from the link the terms show, their button closes the screen, dismissal without it closes too, and the store hears the return once`() {
        select()
        // Handling the navigation to the link moves the store to OUT_ENDED; this first view model
        // is not used again.
        screen().onNavigationHandled()
        assertEquals(OfferInterstitialState.OUT_ENDED, interstitialState())
        val owner = ViewModelStore()
        val back = screen(owner)
        val closes = back.closeScreenLiveData.values()
        // onResume after OUT_ENDED shows the return's terms instead of the out rules.
        back.onResume()
        val terms = back.uiModelLiveData.value!!
        assertEquals(listOf("Welcome back", "Done"), listOf(terms.title, terms.buttonText))
        assertEquals(Content.TermsOfService("No gift cards."), terms.content)
        back.onAckButtonClicked()
        // After the button tap and the dismissal, the close list holds a single true.
        owner.clear()
        assertEquals(listOf(true), closes)
        assertEquals(OfferInterstitialState.RETURNED, interstitialState())

        // Dispatching the navigation out again sets up a second return on the same store.
        store.dispatch(OfferInterstitialActions.NavigatingOutFromInterstitial)
        val dismissed = ViewModelStore()
        val other = screen(dismissed)
        val otherCloses = other.closeScreenLiveData.values()
        other.onResume()
        // Dismissing without tapping Done closes with false, and the state stays RETURNED.
        dismissed.clear()
        assertEquals(listOf(false), otherCloses)
        assertEquals(OfferInterstitialState.RETURNED, interstitialState())
    }
}

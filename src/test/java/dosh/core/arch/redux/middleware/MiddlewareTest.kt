package dosh.core.arch.redux.middleware

import androidx.fragment.app.Fragment
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.solsaren.cardvaulting.DoshCardVaulting
import com.solsaren.network.testing.Sdk
import com.solsaren.poweredby.testing.Host
import dosh.core.Location
import dosh.core.SectionContentItem.ContentFeedItemBrandInfo
import dosh.core.SectionContentItem.ContentFeedItemWelcomeOffer
import dosh.core.arch.redux.action.PoweredByOffersWidgetAction
import dosh.core.deeplink.DeepLinkAction.FeedNavigation.Companion.MAIN_FEED
import dosh.core.exceptions.NotAuthorizedException
import dosh.core.model.CardModel
import dosh.core.model.CardNetwork
import dosh.core.model.OffersWidgetDetails
import dosh.core.model.OffersWidgetItem
import dosh.core.redux.action.AccountTransactionAction
import dosh.core.redux.action.AccountsAndCardsAction
import dosh.core.redux.action.BoostAction
import dosh.core.redux.action.CardVaultingAction
import dosh.core.redux.action.CardsAction
import dosh.core.redux.action.EducationAction
import dosh.core.redux.action.FavoriteAction
import dosh.core.redux.action.FeedAction
import dosh.core.redux.action.FetchCardLinkConfiguration
import dosh.core.redux.action.LinkCard
import dosh.core.redux.action.OffersActions
import dosh.core.redux.action.OffersLocationSearchAction
import dosh.core.redux.action.WelcomeOfferAction
import dosh.core.redux.appstate.FavoriteEntry
import dosh.core.redux.appstate.SessionAppState
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.RewardsServer
import java.io.File
import java.time.Year

/** Each middleware family: a dispatched action goes through the replacement server to the state the screens read. */
@RunWith(RobolectricTestRunner::class)
class MiddlewareTest {

    private val sdk = Sdk(server)
    private val store = sdk.store
    private val data = JsonParser.parseString(File("stubs/server/rewards-data.json").readText()).asJsonObject

    private fun list(name: String) = data.getAsJsonArray(name).map { it.asJsonObject }
    private fun JsonObject.str(name: String) = get(name).asString
    private fun brandName(id: String) = list("brands").first { it.str("id") == id }.str("name")

    private fun mainFeed() = store.state.feedAppState.getFeedEntryByAction(MAIN_FEED)
    private fun feedItems() = mainFeed()?.pagedData?.items.orEmpty().flatMap { it.content.items.orEmpty() }

    private fun await(what: String, done: () -> Boolean) = assertTrue("timed out waiting for $what", Host.settle(done = done))

    /** authorize with the user's token creator; the session and then the main feed load. */
    private fun signIn(user: String) {
        sdk.authorize(sdk.tokenCreator(user))
        await("the main feed") { mainFeed()?.pagedData?.run { !loading && items != null } == true }
    }

    @Test
    fun `authorize loads the user configuration, then the main feed with the server's sections, and more brands on load more`() {
        signIn("user-feed")
        assertEquals(SessionAppState(authenticated = true, sandboxToken = false, offersLocked = false), store.state.sessionAppState)
        assertEquals(true, store.state.featureAppState?.search?.enabled)
        // Without a user location the server leaves out the map section.
        assertEquals(list("sections").filter { it.str("type") != "map" }.map { it.str("title") }, mainFeed()!!.pagedData.items!!.map { it.title })
        val brands = list("brands").map { it.str("name") }
        assertEquals(brands.take(4), feedItems().filterIsInstance<ContentFeedItemBrandInfo>().map { it.title })

        store.dispatch(FeedAction.LoadMore(MAIN_FEED))
        await("the second page") { feedItems().filterIsInstance<ContentFeedItemBrandInfo>().size == brands.size }
        assertEquals(brands, feedItems().filterIsInstance<ContentFeedItemBrandInfo>().map { it.title })
        assertNull(mainFeed()!!.pagedData.cursor)
    }

    @Test
    fun `a session the server refuses leaves the user unauthenticated and the feed with the not-authorized error`() {
        val forged = sdk.issueToken("user-refused", 3600).substringBeforeLast('.') + ".c2lnbmF0dXJl"
        sdk.authorize { callback -> callback(forged) }
        await("the feed error") { mainFeed()?.pagedData?.error != null }
        assertEquals(false, store.state.sessionAppState.authenticated)
        assertTrue(mainFeed()!!.pagedData.error is NotAuthorizedException)
        assertNull(mainFeed()!!.pagedData.items)
    }

    @Test
    fun `a favorite is confirmed by the server, and a picked welcome offer closes the modal and shows in the reloaded feed`() {
        signIn("user-mutations")
        store.dispatch(FavoriteAction.AttemptToFavoriteBrand("b-harbor", brandName("b-harbor"), FavoriteAction.BrandFavoritedSource.BRAND_FAVORITES))
        await("the favorite") { store.state.brandFavorites["b-harbor"] == FavoriteEntry(isFavorite = true, wasAttemptToFavoriteSuccessful = true) }

        val welcome = feedItems().filterIsInstance<ContentFeedItemWelcomeOffer>().single()
        assertNull(welcome.selectedOffer)
        store.dispatch(WelcomeOfferAction.ActivateWelcomeOffer(welcome.offers.last(), false))
        await("the reloaded feed") { feedItems().filterIsInstance<ContentFeedItemWelcomeOffer>().singleOrNull()?.selectedOffer != null }
        assertTrue(store.state.welcomeOfferAppState.shouldDismiss)
        assertEquals(welcome.offers.last(), feedItems().filterIsInstance<ContentFeedItemWelcomeOffer>().single().selectedOffer)
    }

    @Test
    fun `the offers map gets the venues near its location and the location search the places matching the text`() {
        signIn("user-map")
        val austin = Location(30.2672, -97.7431)
        store.dispatch(OffersActions.MapVenues(null, null, austin))
        await("the venues") { store.state.offersAppState.locationSearchAppState.venues != null }
        // Every sample location but the one in Houston is within the map's radius of Austin.
        assertEquals(list("locations").filter { it.str("city") != "Houston" }.map { it.str("id") }.toSet(),
            store.state.offersAppState.locationSearchAppState.venues!!.map { it.id }.toSet())

        store.dispatch(OffersLocationSearchAction.SearchLocationAction(MAIN_FEED, "cedar"))
        await("the places") { store.state.offersAppState.locationSearchAppState.locations != null }
        assertEquals(listOf("Cedar Park, TX"), store.state.offersAppState.locationSearchAppState.locations!!.map { it.name })
    }

    @Test
    fun `a card tokenized with the vault token is linked, listed and delinked`() {
        signIn("user-cards")
        store.dispatch(FetchCardLinkConfiguration)
        await("the card-link configuration") { store.state.linkCardAppState.cardLinkConfiguration != null }
        assertEquals(listOf(CardNetwork.DISCOVER), store.state.linkCardAppState.cardLinkConfiguration!!.rejectedNetworks)

        store.dispatch(CardVaultingAction.FetchBraintreeConfiguration)
        await("the vault token") { store.state.cardVaultingAppState.braintreeToken != null }
        var nonce: String? = null
        val card = CardModel("4111 1111 1111 1111", "12/${(Year.now().value + 2) % 100}", "123", "78701")
        DoshCardVaulting().createProviderForBraintree(Fragment(), store.state.cardVaultingAppState.braintreeToken!!)
            .init({ vault -> vault.tokenizeCard(card, { nonce = it }, { throw AssertionError(it) }) }, { throw AssertionError(it) })
        await("the nonce") { nonce != null }

        store.dispatch(LinkCard(nonce!!))
        await("the linked card in the list") { store.state.accountsAppState.cards.isNotEmpty() }
        val linked = store.state.accountsAppState.cards.single()
        assertEquals("1111" to CardNetwork.VISA, linked.last4 to linked.cardNetwork)
        assertEquals(linked, store.state.linkCardAppState.response?.card)

        store.dispatch(CardsAction.DeLink.Load(linked))
        await("the delink") { store.state.accountsAppState.cards.isEmpty() && !store.state.accountsAppState.delink.loading }
        store.dispatch(AccountsAndCardsAction.Load)
        await("the reloaded list") { !store.state.accountsAppState.accountsLoading.isLoading }
        assertEquals(emptyList<Any>(), store.state.accountsAppState.cards)
    }

    @Test
    fun `transactions load the pending ones and a first page, and load more appends the next`() {
        signIn("user-transactions")
        val done = list("purchases").filter { it.str("status") != "PENDING" }.sortedBy { it["daysAgo"].asInt }.map { brandName(it.str("brandId")) }
        val transactions = { store.state.transactionSummaryAppState }
        store.dispatch(AccountTransactionAction.Refresh)
        await("the first page") { transactions().items != null }
        assertEquals(done.take(4), transactions().items!!.map { it.description })
        assertEquals(listOf(brandName("b-harbor")), transactions().pendingTransactions!!.map { it.description })

        store.dispatch(AccountTransactionAction.LoadMoreItems)
        await("the second page") { transactions().items!!.size > 4 }
        assertEquals(done.take(8), transactions().items!!.map { it.description })
        assertEquals(true, transactions().pagination?.hasNextPage)
    }

    @Test
    fun `an educational alert is loaded by its id`() {
        signIn("user-education")
        store.dispatch(EducationAction.LoadEducationalAlert("how-it-works"))
        await("the alert") { store.state.educationAppState.alert != null }
        val expected = list("educationalAlerts").first().getAsJsonObject("alert")
        assertEquals(expected.str("title"), store.state.educationAppState.alert!!.title)
        assertEquals(expected.getAsJsonArray("cards").map { it.asJsonObject.str("subtitle") }, store.state.educationAppState.alert!!.cards.map { it.subtitle })
    }

    @Test
    fun `the widget lists the offers to activate, an activated one stays activated and leaves it, a refused one is undone with a toast`() {
        signIn("user-widget")
        val widgetOffers = {
            (store.state.poweredByOffersWidgetAppState.widgets["home"]?.widgetDetails as? OffersWidgetDetails.OffersWidget)
                ?.offerItems?.map { (it as OffersWidgetItem.OffersWidgetItemActivation).item }
        }
        store.dispatch(PoweredByOffersWidgetAction.LoadOffersWidget("home"))
        await("the widget") { widgetOffers() != null }
        val toActivate = list("offers").filter { it["activationRequired"].asBoolean }
        assertEquals(toActivate.map { brandName(it.str("brandId")) }, widgetOffers()!!.map { it.title })

        val details = widgetOffers()!!.first().offerItemActivationDetails
        store.dispatch(BoostAction.Activation(details))
        Host.settle(1_000) // the activation request ends
        assertEquals(mapOf(details.activationId to true), store.state.boostAppState.activatedOffers)
        store.dispatch(PoweredByOffersWidgetAction.FetchOffersWidget("home", true))
        await("the refetched widget") { widgetOffers()?.size == toActivate.size - 1 }

        store.dispatch(BoostAction.Activation(details.copy(activationId = "o-unknown")))
        await("the toast") { store.state.errorAppState.toastMessages.orEmpty().isNotEmpty() }
        assertEquals("Unknown offer", store.state.errorAppState.toastMessages!!.single().message)
        assertEquals(mapOf(details.activationId to true), store.state.boostAppState.activatedOffers)
    }

    companion object {
        private lateinit var server: RewardsServer

        @BeforeClass @JvmStatic
        fun startServer() {
            server = RewardsServer().start()
        }

        @AfterClass @JvmStatic
        fun stopServer() = server.stop()
    }
}

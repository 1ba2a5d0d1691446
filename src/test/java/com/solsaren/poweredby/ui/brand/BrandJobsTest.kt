/*
 * Drives the example app through Robolectric against a stub rewards server, from the rewards feed
 * to one brand's screen and the modals it opens. Each test opens the feed through Host, taps a
 * brand, then acts by tapping visible text. It checks what the activity and its showing dialogs
 * display, along with the SDK's store state, started intents, the analytics event names the server
 * recorded and its GraphQL answers. Screen checks wait through Host.settle, and a failing check
 * prints every text seen as its message.
 */
package com.solsaren.poweredby.ui.brand

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import com.google.gson.JsonParser
import com.solsaren.poweredby.PoweredByDosh
import com.solsaren.poweredby.R
import com.solsaren.poweredby.deeplink.DoshDeepLink
import com.solsaren.poweredby.example.ExampleApplication
import com.solsaren.poweredby.testing.Host
import com.solsaren.poweredby.ui.brand.participating.locations.DialLocationUiModel
import com.solsaren.poweredby.ui.brand.participating.locations.ParticipatingLocationsUiModel
import com.solsaren.poweredby.ui.brand.participating.locations.ParticipatingLocationsUiModel.LocationInfo
import com.solsaren.poweredby.ui.brand.participating.locations.ParticipatingLocationsView
import dosh.core.model.brand.OfferInterstitialState
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.server.RewardsServer
import java.net.URL

/** From the feed to a brand: its content feed, the offer interstitial, restrictions, favorites and sharing. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApplication::class, qualifiers = "w360dp-h3000dp")
class BrandJobsTest {

    @Test
    fun `tapping a brand in the feed opens its feed with its offer, terms and share button from the server`() {
        val screen = brand("Lumen Books")
        assertTrue(seen(screen).toString(), showsAll(screen, "Lumen Books", "Shopping", "Online", "Shop online",
            "Earn 6% cash back at Lumen Books", "Shop now", "Offer terms", "Share this offer"))
    }

    @Test
    fun `shopping an offer shows its rules, opens the shop, and on return its terms, each step reaching the store and the server`() {
        val screen = brand("Lumen Books")
        tap(screen, "Shop now")
        assertTrue(seen(screen).toString(), showsAll(screen, "Heading to Lumen Books", "To earn 6% cash back:", "Pay with a linked card",
            "Turn off ad blockers", "Finish your purchase in this visit", "Cash back shows up within 30 days.", "Got it"))
        // The button takes the tap once the rules have played in.
        Host.settle(6_000) { tap(screen, "Got it"); store().offerInterstitialsAppState?.offerInterstitialState == OfferInterstitialState.OUT_ENDED }
        // The shop link is read from the application's shadow, which pops the next activity
        // started there. Its action and URL are paired so one assertion covers both.
        val shop = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://shop.example.test/lumen", shop.action to shop.dataString)
        // The user comes back from the shop.
        val screens = (screen as FragmentActivity).supportFragmentManager.findFragmentById(R.id.poweredByNavHost)!!.childFragmentManager
        // Capping it at STARTED and then at RESUMED, each committed at once, takes it through a
        // pause and a resume. That is what the screen sees when the user comes back, and the
        // return's terms follow.
        listOf(Lifecycle.State.STARTED, Lifecycle.State.RESUMED).forEach { screens.beginTransaction().setMaxLifecycle(screens.fragments.last(), it).commitNow() }
        assertTrue(seen(screen).toString(), showsAll(screen, "Welcome back", "Cash back is paid on eligible purchases.",
            "Gift cards and taxes do not earn cash back.", "Done"))
        tap(screen, "Done")
        // After Done, the terms are gone and the brand's offer shows again.
        assertTrue(seen(screen).toString(), showsAll(screen, "Earn 6% cash back at Lumen Books") && "Welcome back" !in seen(screen))
        assertEquals(OfferInterstitialState.RETURNED, store().offerInterstitialsAppState?.offerInterstitialState)
        // Only presence is checked against the names the server recorded, not their order or
        // count.
        val events = listOf("InterstitialFlowOutScreen", "OnlineOfferInterstitialOutAcknowledgmentTapped", "OfferInterstitialNavigatedOut",
            "InterstitialFlowInScreen", "OnlineOfferInterstitialInAcknowledgmentTapped")
        assertTrue(Host.settle { events().containsAll(events) })
    }

    @Test
    fun `an inline offer's terms open its restrictions, whose button leads to the offer's interstitial`() {
        val screen = brand("Lumen Books")
        tap(screen, "Offer terms")
        assertTrue(seen(screen).toString(), showsAll(screen, "Offer terms", "Shop online", "Excludes gift cards. One reward per day.", "Shop now"))
        // tap searches the top dialog's window, so this Shop now is the restrictions modal's
        // button, not the one on the brand screen beneath.
        tap(screen, "Shop now")
        assertTrue(seen(screen).toString(), showsAll(screen, "Heading to Lumen Books"))
        assertTrue(Host.settle { "OfferInterstitialSelected" in events() })
    }

    @Test
    fun `the heart favorites the brand on the server, the favorites list shows it, and its heart there unfavorites it`() {
        val screen = brand("Lumen Books")
        val heart = screen.findViewById<ImageView>(R.id.favoriteButton)
        heart.performClick()
        // The wait ends only once the heart shows the favorited drawable and the button is enabled
        // again.
        assertTrue(Host.settle { shadowOf(heart.drawable).createdFromResId == R.drawable.dosh_heart_favorited && heart.isEnabled })
        // The deep link starts the favorites screen as a new activity, which Host.start launches
        // from the intent recorded on the brand activity.
        PoweredByDosh.getInstance()!!.handleDeepLink(screen, DoshDeepLink.from("poweredbydosh://offers/favorites")!!)
        val favorites = Host.start(shadowOf(screen).nextStartedActivity)
        assertTrue(seen(favorites).toString(), showsAll(favorites, "Favorites", "Lumen Books"))
        // The favorites list holds one brand, so the first heart found in it is that brand's.
        favorites.findViewById<View>(R.id.endlessRecyclerView).findViewById<View>(R.id.favoriteButton).performClick()
        assertTrue(seen(favorites).toString(), Host.settle { "Lumen Books" !in seen(favorites) })
        // The server's favorites feed has no sections left, so the unfavorite reached the server
        // and not only the screen.
        assertEquals("[]", graphql("Feed", """{"feedId":"favorites"}""")["sections"].toString())
    }

    @Test
    fun `an offer's share button opens the share sheet with the offer's text and link from the server, again on a second tap`() {
        val screen = brand("Lumen Books")
        // Running twice checks that a second tap opens the sheet again after the first share was
        // cleared from the store.
        repeat(2) {
            tap(screen, "Share this offer")
            val chooser = shadowOf(screen).nextStartedActivity
            assertEquals(Intent.ACTION_CHOOSER, chooser?.action)
            // The shared text is the offer's title and link joined by a space, read from the
            // intent wrapped inside the chooser.
            assertEquals("Earn 6% cash back at Lumen Books https://shop.example.test/lumen",
                chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)?.getStringExtra(Intent.EXTRA_TEXT))
            // Once the sheet has opened, the store no longer holds the share.
            assertEquals(null, store().offerSharingAppState)
        }
    }

    @Test
    fun `a brand's participating locations bound again with a changed list show that list alone`() {
        Host.seenBoostEducation()
        val screen = Host.showRewards()
        assertTrue(showsAll(screen, "Harbor Coffee"))
        tap(screen, "Harbor Coffee")
        assertTrue(seen(screen).toString(), showsAll(screen, "Participating locations"))
        val view = Host.views(screen.window.decorView).filterIsInstance<ParticipatingLocationsView>().first()
        // Builds a location row that holds only the address, with empty dial fields and every
        // optional part left empty or null.
        fun info(address: String) = LocationInfo(address, DialLocationUiModel("Harbor Coffee", address, "", "", ""), false, emptyList(), null, null, null, null, null)
        // The bind shows the no nearby locations strings for an empty list, and its click callback
        // ignores both arguments.
        fun bind(vararg addresses: String) = view.bind(ParticipatingLocationsUiModel(addresses.map(::info), false, false, false, true,
            R.string.no_nearby_locations to R.string.no_nearby_locations_message)) { _, _ -> }
        // The second bind keeps the first address and swaps the second, so a stale row or a
        // doubled one would change the street address texts read below.
        bind("100 Congress Ave", "2200 S Lamar Blvd")
        bind("100 Congress Ave", "1 Main St")
        // Reads the street address text of every row, in view order.
        assertEquals(listOf("100 Congress Ave", "1 Main St"), Host.views(view).filter { it.id == R.id.streetAddress }.map { (it as TextView).text.toString() })
    }

    /** The feed from the start, then the brand the user taps. */
    private fun brand(name: String): Activity {
        Host.seenBoostEducation()
        val screen = Host.showRewards()
        assertTrue(showsAll(screen, name))
        tap(screen, name)
        // Waiting for Shop now means the brand's offer has loaded before the test goes on.
        assertTrue(seen(screen).toString(), showsAll(screen, "Shop now"))
        return screen
    }

    /**
     * Reads the live state of the SDK singleton's store; the !! fails the test when no instance
     * exists.
     */
    private fun store() = PoweredByDosh.getInstance()!!.dependencies.store.state

    /** Taps the last view showing [text] (a modal lies over the screen beneath it). */
    private fun tap(screen: Activity, text: String) = generateSequence(Host.views(topView(screen)).filterIsInstance<TextView>()
        .last { it.isShown && it.text.toString() == text } as View) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()

    /** The window of the dialog on top, or the activity's. */
    private fun topView(screen: Activity): View =
        dialogs((screen as FragmentActivity).supportFragmentManager).lastOrNull() ?: screen.window.decorView

    /**
     * Walks every fragment and then, depth first, its child fragments, keeping the window of each
     * dialog that is showing. A nested dialog lands after its parent, so the last entry is the
     * deepest one and the last one added.
     */
    private fun dialogs(manager: FragmentManager): List<View> = manager.fragments.flatMap { fragment ->
        listOfNotNull((fragment as? DialogFragment)?.dialog?.takeIf { it.isShowing }?.window?.decorView) + dialogs(fragment.childFragmentManager)
    }

    /**
     * Collects texts from the activity window and then from each showing dialog, keeping their
     * order and any duplicates.
     */
    private fun seen(screen: Activity) = Host.texts(screen.window.decorView) + dialogs((screen as FragmentActivity).supportFragmentManager).flatMap { Host.texts(it) }

    /**
     * Passes when all the texts are present at once, in any order; a text shown more than once
     * still counts once.
     */
    private fun showsAll(screen: Activity, vararg texts: String) = Host.settle { seen(screen).containsAll(texts.toList()) }

    /**
     * Fetches the server's recorded analytics events as a JSON array and keeps each event's name,
     * in the server's order.
     */
    private fun events() = (JsonParser.parseString(URL(server.url + "/cae/events").readText()).asJsonArray).map { it.asJsonObject["name"].asString }

    /**
     * Returns the operation's object under data in the server's answer; a missing field fails with
     * an exception.
     */
    private fun graphql(operation: String, variables: String) = Host.graphql(server, operation, variables)["data"].asJsonObject[operation].asJsonObject

    companion object {
        /**
         * One server serves every test in the class, and nothing here resets its state between
         * tests.
         */
        private lateinit var server: RewardsServer

        @BeforeClass @JvmStatic
        fun startServer() {
            server = Host.startServer()
        }

        @AfterClass @JvmStatic
        fun stopServer() = server.stop()
    }
}

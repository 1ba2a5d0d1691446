/*
 * Exercises the feed's educational alerts, program education, boost, welcome offer and bonus from
 * the example host's start. It steers through the nav host and checks its current destination by
 * resource name and the top fragment's visible texts. Unlike the other classes, a fresh server
 * starts on the same port before each test, so picks, activations and bonus progress from one test
 * do not reach the next. feed() opens the rewards and closes the boost education covering the
 * first load, giving most tests the plain feed. Server state is read back through GraphQL as the
 * same user.
 */
package com.solsaren.poweredby.ui

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.solsaren.poweredby.PoweredByDosh
import com.solsaren.poweredby.R
import com.solsaren.poweredby.deeplink.DoshDeepLink
import com.solsaren.poweredby.example.ExampleApplication
import com.solsaren.poweredby.testing.Host
import com.solsaren.poweredby.ui.boost.BoostExpiration
import com.solsaren.poweredby.ui.boost.BoostExpirationMode
import com.solsaren.poweredby.ui.onboarding.education.EducationalAlertFragment
import com.solsaren.poweredby.ui.widget.DoshOffersWidgetConfiguration
import com.solsaren.poweredby.ui.widget.Style
import org.joda.time.DateTime
import org.joda.time.DateTimeUtils
import org.joda.time.Duration
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.server.RewardsServer
import java.net.URI

/** From the example host's start: educational alerts, program education, boost, welcome offer, bonus. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApplication::class, qualifiers = "w360dp-h3000dp")
class EducationBoostWelcomeBonusTest {

    /** A partner's screen to present the widget alert on. */
    class Partner : AppCompatActivity() {
        /**
         * AppCompatActivity needs an AppCompat theme, and setting it before super.onCreate makes
         * it apply from the start.
         */
        override fun onCreate(savedInstanceState: Bundle?) {
            setTheme(R.style.Theme_AppCompat_Light_NoActionBar)
            super.onCreate(savedInstanceState)
        }
    }

    /** A fresh server (no picks, activations or bonus progress) on the port the library was pointed at. */
    @Before
    fun restartServer() {
        // Stops the class's server and starts a fresh one on the same port, because the library's
        // server URL was set once and keeps pointing there.
        server.stop()
        server = RewardsServer(port = port).start()
    }

    /**
     * Fails with a cast error when the activity has no nav host under poweredByNavHost.
     */
    private fun navHost(screen: Activity) = (screen as FragmentActivity).supportFragmentManager.findFragmentById(R.id.poweredByNavHost) as NavHostFragment

    /**
     * The current destination's resource entry name, such as "poweredByFeedFragment", which the
     * tests compare against.
     */
    private fun current(screen: Activity) = screen.resources.getResourceEntryName(navHost(screen).navController.currentDestination!!.id)

    /** The screen on top of the nav host: a modal's or a dialog's texts. */
    private fun top(screen: Activity): Fragment = navHost(screen).childFragmentManager.fragments.last()

    /**
     * A dialog fragment's views live in its dialog's window; any other fragment uses its own view.
     */
    private fun Fragment.texts() = Host.texts((this as? DialogFragment)?.dialog?.window?.decorView ?: requireView())

    /**
     * Returns settle's result, so false means the texts never all appeared within 15 s.
     */
    private fun Fragment.shows(vararg texts: String) = Host.settle { this.texts().containsAll(texts.toList()) }

    /**
     * Climbs from the view with this text to the first ancestor with a click listener. A missing
     * text, or no such ancestor, makes first() throw.
     */
    private fun View.tap(text: String) = generateSequence(Host.findByText(this, text)) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()

    /** The rewards feed as the user first sees it, with the boost education (shown on the first load) closed. */
    private fun feed(): Activity {
        val screen = Host.showRewards()
        // The boost education opens over the first feed load. OK closes it, and the welcome offer
        // title confirms the feed is back.
        Host.settle { current(screen) == "boostEducationFragment" }
        screen.window.decorView.tap("OK")
        Host.settle { Host.texts(screen.window.decorView).contains("Pick your welcome offer") && current(screen) == "poweredByFeedFragment" }
        return screen
    }

    /** Runs [operation] on the server as the example host's user. */
    private fun asUser(operation: String, variables: String = "{}"): JsonObject = Host.graphql(server, operation, variables)

    /**
     * Gson prints the reply compactly, so the tests below can search it for exact JSON fragments.
     */
    private fun mainFeed() = asUser("Feed", """{"feedId": "main"}""").toString()

    @Test
    fun `the educational alert link loads the alert from the server, pages through its steps and closes on its button`() {
        val feed = feed()
        // The deep link is handled from the feed activity, which then asks to start the alert's
        // screen.
        PoweredByDosh.getInstance()!!.handleDeepLink(feed, DoshDeepLink.from("poweredbydosh://educational_alert/how-it-works")!!)
        val screen = Host.start(shadowOf(feed).nextStartedActivity)
        Host.settle { top(screen) is DialogFragment }
        val alert = top(screen)
        assertTrue("found ${alert.texts()}", alert.shows("How cash back works", "Link a card", "Cash back is paid within 30 days.", "Next"))
        val next = (alert as DialogFragment).dialog!!.window!!.decorView.findViewById<View>(R.id.btnNextPage)
        // Three Next presses: the second shows the last step with "Got it", and the third closes
        // the alert so the nav host returns to the feed.
        next.performClick(); Host.settle(1_000)
        next.performClick()
        assertTrue("found ${alert.texts()}", alert.shows("Got it"))
        next.performClick()
        assertTrue(Host.settle { current(screen) == "poweredByFeedFragment" })

        // Turning the device builds the alert's screen again, and the alert shows once.
        PoweredByDosh.getInstance()!!.handleDeepLink(feed, DoshDeepLink.from("poweredbydosh://educational_alert/how-it-works")!!)
        // A controller again, so the alert's screen can be recreated once its dialog is up.
        val turning = Host.controller(shadowOf(feed).nextStartedActivity)
        Host.settle { top(turning.get()) is DialogFragment }
        val turned = top(turning.recreate().get())
        assertTrue("found ${turned.texts()}", turned.shows("How cash back works"))
        // Recreation restores the alert rather than adding a second one.
        assertEquals(1, turned.childFragmentManager.fragments.count { it is EducationalAlertFragment })
    }

    @Test
    fun `presentWidgetAlert shows the widget's program education from the server and its button opens the rewards`() {
        val partner = Robolectric.buildActivity(Partner::class.java).setup().get()
        // After an unknown alert's error, closed with its OK, the program education shows only its own content.
        PoweredByDosh.getInstance()!!.handleDeepLink(partner, DoshDeepLink.from("poweredbydosh://educational_alert/no-such-alert")!!)
        // An unknown alert id first: the screen shows an error with OK, which is closed before the
        // widget alert opens.
        val unknown = Host.start(shadowOf(partner).nextStartedActivity)
        Host.settle { Host.findByText(unknown.window.decorView, "OK") != null }
        unknown.window.decorView.tap("OK")
        // The widget alert is added to the partner's own fragment manager, under the tag looked up
        // next.
        PoweredByDosh.getInstance()!!.presentWidgetAlert(DoshOffersWidgetConfiguration().apply { style = Style.Grid }, partner)
        Host.settle(500)
        val alert = partner.supportFragmentManager.findFragmentByTag("DoshProgramEducationFragment")!!
        assertTrue("found ${alert.texts()}", alert.shows("How cash back offers work", "Activate an offer", "Tap an offer to activate it."))
        // Nothing of the earlier error may carry over into the program education.
        assertTrue("found ${alert.texts()}", "Unknown alert" !in alert.texts())
        alert.requireView().tap("See all offers")
        // Its button starts the feed activity from the partner's screen.
        assertEquals(PoweredByFeedActivity::class.java.name, shadowOf(partner).nextStartedActivity.component!!.className)
    }

    @Test
    fun `boost - the boost education shows once, and the toggle activates the offer on the server and shows its expiration`() {
        val screen = feed()
        // The offer's row is the ancestor of its name whose parent is the RecyclerView.
        val row = generateSequence(Host.findByText(screen.window.decorView, "Pinewood Grill")) { it.parent as? View }.first { it.parent is RecyclerView }
        assertTrue(Host.texts(row).contains("Tap to activate"))
        // leftTab is the activation toggle; three seconds let the request finish and the row
        // update.
        row.findViewById<View>(R.id.leftTab).performClick()
        Host.settle(3_000)
        // The offer ends with its boost, two days after the server started: a whole day is left.
        val pill = row.findViewById<android.widget.TextView>(R.id.formattedDateTimePillView)
        assertTrue(pill.isShown && pill.text.toString() == "1d")
        assertFalse(Host.texts(row).contains("Tap to activate"))
        // The server's feed now lists the offer as activated, with its activation id.
        assertTrue(mainFeed().contains(""""offerItemActivationDetails":{"activated":true,"activationId":"o-pinewood"}"""))
        // Opened again, the rewards show no boost education.
        val again = Host.showRewards()
        // After the feed shows, one more second gives the boost education time to appear if it
        // would; the destination must still be the feed.
        Host.settle { Host.texts(again.window.decorView).contains("Activate to earn") }
        Host.settle(1_000)
        assertEquals("poweredByFeedFragment", current(again))
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun `the welcome offer modal shows the server's offers, and the one selected is activated and shown in the feed`() {
        val screen = feed()
        screen.window.decorView.tap("Choose")
        Host.settle { current(screen) == "welcomeOfferModalFragment" }
        val modal = top(screen)
        // The modal lists each brand with two percentages.
        assertTrue("found ${modal.texts()}", modal.shows("Pick your welcome offer", "Harbor Coffee", "10%", "5%", "Lumen Books", "12%", "6%"))
        modal.requireView().findViewById<View>(R.id.selectButton).performClick()
        Host.settle { current(screen) == "poweredByFeedFragment" && Host.texts(screen.window.decorView).contains("Change") }
        // The pick's title as the server holds it: the first item of the feed section with id
        // welcome.
        val picked = asUser("Feed", """{"feedId": "main"}""")["data"].asJsonObject["Feed"].asJsonObject["sections"].asJsonArray.first { it.asJsonObject["id"].asString == "welcome" }.asJsonObject["content"]
            .asJsonObject["items"].asJsonArray[0].asJsonObject["selectedOffer"].asJsonObject["title"].asString
        // The welcome section then starts with its header and the picked title.
        assertEquals(listOf("Pick your welcome offer", picked), welcome(screen).take(2))
        assertTrue(Host.texts(screen.window.decorView).contains("Change"))
    }

    @Test
    fun `the bonus modal shows the bonus, its button activates it on the server, and the earned reward is redeemed`() {
        val screen = feed()
        screen.window.decorView.tap("Make your first purchase")
        Host.settle { current(screen) == "bonusModalFragment" }
        assertTrue("found ${top(screen).texts()}", top(screen).shows("Make your first purchase", "Earn a bonus after your first eligible purchase", "Activate"))
        top(screen).requireView().tap("Activate")
        // Activated, the bonus is completed: the feed shows its reward, which the user taps to redeem it.
        assertTrue(Host.settle { current(screen) == "poweredByFeedFragment" && Host.texts(screen.window.decorView).contains("$5.00") })
        screen.window.decorView.tap("Make your first purchase")
        // Two seconds for the redeem request, then the server's transactions must hold the bonus
        // at $5.00.
        Host.settle(2_000)
        val paid = asUser("Transactions")["data"].asJsonObject["Transactions"].asJsonObject["items"].asJsonArray.map { it.asJsonObject }
        assertEquals("$5.00", paid.first { it["description"].asString == "Make your first purchase" }["amount"].asJsonObject["display"].asString)
    }

    @Test
    fun `boost expiration - whole days, hours or minutes left, then Now, then Expired in red, counting down each minute`() {
        val now = DateTime.now()
        // Joda time is fixed at now, so each left() call measures from the same instant. The
        // finally block restores the system clock even when an assertion fails.
        DateTimeUtils.setCurrentMillisFixed(now.millis)
        try {
            val view = BoostExpiration(RuntimeEnvironment.getApplication())
            // left() shows the text for an expiry at now plus the duration, with autoUpdate off.
            fun left(duration: Duration) = view.apply { updateExpiration(now.plus(duration), BoostExpirationMode(autoUpdate = false)) }.text.toString()
            // Whole units, rounded down: 49 h gives 2d, 47 h gives 1d, 1439 min gives 23h, 61 min
            // gives 1h and 3599 s gives 59m. Under a minute is Now, and zero is Expired.
            assertEquals(listOf("2d", "1d", "23h", "1h", "59m", "Now", "Expired"),
                listOf(Duration.standardHours(49), Duration.standardHours(47), Duration.standardMinutes(1439), Duration.standardMinutes(61),
                    Duration.standardSeconds(3599), Duration.standardSeconds(59), Duration.ZERO).map(::left))
            assertEquals(view.context.getColor(R.color.dosh_red), view.currentTextColor)
            // With the default mode and 61m30s left, the text is 1h. Idling the looper two minutes
            // runs the view's updates down to 59m in the normal colour, and sixty more minutes
            // pass the expiry.
            view.updateExpiration(now.plus(Duration.standardMinutes(61)).plusSeconds(30))
            assertEquals("1h", view.text.toString())
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(2))
            assertEquals("59m", view.text.toString())
            assertEquals(view.context.getColor(R.color.dosh_manatee), view.currentTextColor)
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(60))
            assertEquals("Expired", view.text.toString())
            // A null expiry hides the view.
            view.updateExpiration(null)
            assertFalse(view.visibility == View.VISIBLE)
        } finally {
            DateTimeUtils.setCurrentMillisSystem()
        }
    }

    @Test
    fun `welcome offer - a pick the server refuses, as another device picked meanwhile, shows the server's error`() {
        val screen = feed()
        screen.window.decorView.tap("Choose")
        Host.settle { current(screen) == "welcomeOfferModalFragment" }
        top(screen).shows("Harbor Coffee")
        // Another device's pick, made directly on the server before the modal's select is pressed.
        asUser("ActivateWelcomeOffer", """{"offerId": "w-lumen", "didReselect": false}""")
        top(screen).requireView().findViewById<View>(R.id.selectButton).performClick()
        // The refused pick opens the error modal with the server's message, and the server keeps
        // w-lumen.
        assertTrue(Host.settle { current(screen) == "errorModalFragment" })
        assertTrue("found ${top(screen).texts()}", top(screen).shows("A welcome offer is already selected"))
        assertTrue(mainFeed().contains(""""selectedOffer":{"id":"w-lumen""""))
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun `welcome offer - changing a pick opens the modal on it, and selecting sends a reselection the server takes`() {
        // The pick exists before the feed opens, so the welcome section shows Lumen Books with
        // Change.
        asUser("ActivateWelcomeOffer", """{"offerId": "w-lumen", "didReselect": false}""")
        val screen = feed()
        assertEquals(listOf("Pick your welcome offer", "Lumen Books", "12%", "6%", "Change"), welcome(screen).take(5))
        screen.window.decorView.tap("Change")
        Host.settle { current(screen) == "welcomeOfferModalFragment" }
        top(screen).shows("Lumen Books")
        // Selecting the already picked offer sends a reselection, and the server keeps w-lumen.
        top(screen).requireView().findViewById<View>(R.id.selectButton).performClick()
        assertTrue(Host.settle { current(screen) == "poweredByFeedFragment" })
        // The feed loads again once the server took the pick.
        Host.settle { welcome(screen).take(5) == listOf("Pick your welcome offer", "Lumen Books", "12%", "6%", "Change") }
        assertEquals(listOf("Pick your welcome offer", "Lumen Books", "12%", "6%", "Change"), welcome(screen).take(5))
        assertTrue(mainFeed().contains(""""selectedOffer":{"id":"w-lumen""""))
    }

    /** The texts from the welcome offer's section on, below the account summary. */
    private fun welcome(screen: Activity) = Host.texts(screen.window.decorView).dropWhile { it != "Pick your welcome offer" }

    companion object {
        private lateinit var server: RewardsServer
        /**
         * Read from the first server's URL, so each restart reuses the port the library was
         * pointed at.
         */
        private var port = 0

        @BeforeClass @JvmStatic
        fun startServer() {
            server = Host.startServer()
            port = URI(server.url).port
        }

        @AfterClass @JvmStatic
        fun stopServer() = server.stop()
    }
}

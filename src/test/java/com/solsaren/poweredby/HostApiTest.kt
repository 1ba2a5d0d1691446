package com.solsaren.poweredby

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.util.Base64
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.navigation.fragment.NavHostFragment
import com.google.firebase.messaging.RemoteMessage
import com.solsaren.poweredby.core.nav.Destination
import com.solsaren.poweredby.core.nav.Voyage
import com.solsaren.poweredby.deeplink.DoshDeepLink
import com.solsaren.poweredby.example.ExampleActivity
import com.solsaren.poweredby.example.ExampleApplication
import com.solsaren.poweredby.testing.Host
import com.solsaren.poweredby.ui.DoshPushActivity
import com.solsaren.poweredby.ui.PoweredByMainActivity
import com.solsaren.poweredby.ui.alerts.DoshAlertModalFragment
import dosh.core.deeplink.DoshDeepLinkManager
import dosh.core.deeplink.PoweredByDeepLinkActionParserFactory
import dosh.core.deeplink.PoweredByDeepLinkConverterFactory
import dosh.core.model.Toast
import dosh.core.model.ToastTheme
import dosh.core.model.UrlAction
import dosh.core.redux.action.ToastAction
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.server.RewardsServer

@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApplication::class, qualifiers = "w360dp-h3000dp")
class HostApiTest {

    private val sdk get() = PoweredByDosh.getInstance()!!

    private fun host(): Activity = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()

    /** The host hands the library [url] as a deep link; the activity it starts. */
    private fun open(url: String): Activity {
        val host = host()
        sdk.handleDeepLink(host, DoshDeepLink.from(url)!!)
        return Host.start(shadowOf(host).nextStartedActivity)
    }

    /** Texts of the activity's window and of the dialogs its fragments show. */
    private fun seen(activity: Activity): List<String> =
        Host.texts(activity.window.decorView) + dialogTexts((activity as FragmentActivity).supportFragmentManager)

    private fun dialogTexts(manager: FragmentManager): List<String> = dialogWindows(manager).flatMap { Host.texts(it) }

    /** The windows (decor views) of the dialogs the fragments of [manager] show. */
    private fun dialogWindows(manager: FragmentManager): List<View> = manager.fragments.flatMap { fragment ->
        listOfNotNull((fragment as? DialogFragment)?.dialog?.window?.decorView) + dialogWindows(fragment.childFragmentManager)
    }

    /** An alert's error shows, and one press of OK closes it. */
    private fun errorClosesWithOneOk(alert: Activity) {
        assertTrue("${seen(alert)}", showsAll(alert, "Unknown alert", "OK"))
        Host.findByText(alert.window.decorView, "OK")!!.performClick()
        Host.settle(2_000)
        assertTrue("${seen(alert)}", "Unknown alert" !in seen(alert))
    }

    private fun showsAll(activity: Activity, vararg texts: String) = Host.settle { seen(activity).containsAll(texts.toList()) }

    private fun currentScreen(activity: Activity): String =
        ((activity as FragmentActivity).supportFragmentManager.findFragmentById(R.id.poweredByNavHost) as NavHostFragment)
            .navController.currentDestination!!.let { activity.resources.getResourceEntryName(it.id) }

    @Test
    fun `a deep link opens the screen of its action, a link of another kind leaves the feed`() {
        // The host's user has a session, as when a link comes while the app runs.
        Host.settle { sdk.dependencies.store.state.sessionAppState.authenticated != null }
        Host.seenBoostEducation()
        mapOf(
            "poweredbydosh://brand/b-harbor" to listOf("Harbor Coffee", "Food"),
            "poweredbydosh://educational_alert/how-it-works" to listOf("How cash back works", "Link a card"),
            "poweredbydosh://account_summary" to listOf("Rewards Activity", "Recent activity", "Lumen Books"),
            "poweredbydosh://offers/Food" to listOf("Food", "Pinewood Grill"),
            "poweredbydosh://collection/bonuses" to listOf("Bonuses", "Make your first purchase"),
            // A search link searches the main feed; the plain offers link shows the main feed as it is.
            "poweredbydosh://search?term=books" to listOf("books", "Lumen Books"),
            "poweredbydosh://offers" to listOf("Rewards", "All offers", "Lumen Books"),
            // A dosh_context link carries its action as Base64 JSON.
            "poweredbydosh://dosh_context?context=" + Base64.encodeToString("""{"action":"poweredbydosh://cards"}""".toByteArray(), Base64.NO_WRAP) to listOf("My cards"),
            // The map screen runs up to Google Maps, which asks for Play services.
            "poweredbydosh://map" to listOf("com.solsaren.poweredby won't run without Google Play services, which are not supported by your device."),
        ).forEach { (url, texts) ->
            val screen = open(url)
            assertTrue("$url: expected $texts, found ${seen(screen)}", showsAll(screen, *texts.toTypedArray()))
        }
        // The favorites feed is not among the actions a host may open: the feed opens as it is.
        assertEquals("poweredByFeedFragment", currentScreen(open("poweredbydosh://favorites")))
    }

    @Test
    fun `feeds opened by links before the session is known load once it is, and an unknown alert's error shows once`() {
        // An app opened from a link: the links come right after initialize and authorize.
        Host.seenBoostEducation()
        errorClosesWithOneOk(open("poweredbydosh://educational_alert/no-such-alert"))
        mapOf(
            "poweredbydosh://brand/b-harbor" to listOf("Harbor Coffee", "Food"),
            "poweredbydosh://offers/Shopping" to listOf("Shopping", "Lumen Books"),
        ).forEach { (url, texts) ->
            val screen = open(url)
            assertTrue("$url: expected $texts, found ${seen(screen)}", showsAll(screen, *texts.toTypedArray()))
        }
    }

    @Test
    fun `the boost education, not yet seen, does not cover an alert's error or close the alert a host opened when the feed under it loads`() {
        val unknown = open("poweredbydosh://educational_alert/no-such-alert")
        assertTrue(showsAll(unknown, "Unknown alert"))
        // The feed under the error loads, and the error stays on top.
        Host.settle(3_000)
        assertEquals("errorModalFragment", currentScreen(unknown))
        errorClosesWithOneOk(unknown)
        val alert = open("poweredbydosh://educational_alert/how-it-works")
        assertTrue(showsAll(alert, "How cash back works"))
        Host.settle(3_000)
        assertTrue("${seen(alert)}", "How cash back works" in seen(alert))
        // The paged alert's window spans the screen as a phone's dialog does (95%), with its "Next" below.
        val window = dialogWindows((alert as FragmentActivity).supportFragmentManager).first()
        assertTrue("${window.width}", window.width >= alert.resources.displayMetrics.widthPixels * 0.95 - 1)
        assertTrue(Host.views(window).first { it.id == R.id.btnNextPage }.isShown)
    }

    @Test
    fun `an SDK callback reaches the host when its name is supported, and true closes the rewards`() {
        val calls = mutableListOf<String>()
        sdk.setSupportedCallbacks(listOf("card_link_success", "done")) { name, payload -> calls += "$name:$payload"; true }
        val screen = Host.showRewards("account")
        showsAll(screen, "Recent activity")
        // The links a screen's buttons carry go through Voyage as deep links.
        fun tap(url: String) = Voyage.getInstance()!!.setSailTo(Destination.DeepLink(UrlAction(DoshDeepLinkManager(PoweredByDeepLinkConverterFactory(), PoweredByDeepLinkActionParserFactory(true)).parse(url), null)))
        tap("poweredbydosh://callback/other?context=x")
        assertEquals(emptyList<String>(), calls)
        // A web link that no installed app opens leaves the rewards as they are.
        shadowOf(screen.application).checkActivities(true)
        tap("https://shop.example.test/deals")
        tap("poweredbydosh://callback/done?context=order-7")
        assertEquals(listOf("done:order-7"), calls)
        assertTrue(Host.settle { screen.isFinishing })
    }

    @Test
    fun `a push or a notification's intent with the library's payload opens the cash-back it carries`() {
        val host = host()
        val payload = """{"cashBackReceived":{"title":"You earned ${'$'}1.25","detail":"Cash back from Harbor Coffee",""" +
            """"logo":{"url":"https://img.example.test/harbor.png","scalingMode":"FIT"},"button":{"title":"OK"}}}"""
        assertTrue(sdk.handlePushNotification(host, RemoteMessage.Builder("host").addData(PoweredByDosh.DOSH_PUSH_PAYLOAD, payload).build()))
        val push = Host.start(shadowOf(host).nextStartedActivity)
        assertEquals(DoshPushActivity::class.java, push.javaClass)
        assertEquals(listOf("You earned $1.25", "Cash back from Harbor Coffee"), Host.texts(push.window.decorView))
        // A host's push service hands over its own context, which is no activity: the screen opens in a task of its own.
        assertTrue(sdk.handlePushNotification(host.application, RemoteMessage.Builder("host").addData(PoweredByDosh.DOSH_PUSH_PAYLOAD, payload).build()))
        assertTrue(shadowOf(host.application).nextStartedActivity.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)

        assertTrue(!sdk.handlePushNotification(host, RemoteMessage.Builder("host").addData("other", payload).build()))
        sdk.displayIfNecessary(host, host.intent.putExtra(PoweredByDosh.DOSH_PUSH_PAYLOAD, payload))
        assertEquals(listOf("You earned $1.25", "Cash back from Harbor Coffee"), Host.texts(Host.start(shadowOf(host).nextStartedActivity).window.decorView))
    }

    @Test
    fun `PoweredByMainActivity shows the theme's five fonts under its action bar`() {
        val screen = Robolectric.buildActivity(PoweredByMainActivity::class.java).setup().get()
        assertEquals("Theme", (screen as AppCompatActivity).supportActionBar!!.title)
        assertEquals(listOf("bold", "medium", "regular", "light", "navigation_bar").map { "This the theme's $it font" } + "Theme",
            Host.texts(screen.window.decorView))
    }

    @Test
    fun `the integration checklist checks the theme, asks the host for a token and validates it with the server`() {
        val host = host()
        // The example host's token, asked for at its start, is in place before the checklist opens.
        Host.settle { sdk.dependencies.sessionProvider.token != null }
        sdk.presentIntegrationChecklist(host)
        val checklist = Host.start(shadowOf(host.application).nextStartedActivity)
        assertTrue(Host.settle { Host.texts(checklist.window.decorView).contains("Successfully validated JWT") })
        val checked = listOf("Using custom theme (Tap for details)", "Using previously provided JWT", "Successfully validated JWT")
        assertEquals(checked, Host.texts(checklist.window.decorView))
        // A token the host hands over after the checks ended leaves them as they are.
        sdk.dependencies.sessionProvider.token = sdk.dependencies.sessionProvider.token
        Host.settle(3_000)
        assertEquals(checked, Host.texts(checklist.window.decorView))
    }

    @Test
    fun `without a token creator the checklist says no JWT was provided`() {
        val host = host()
        // The example host's token request ends before the host takes its token creator back.
        Host.settle { sdk.dependencies.sessionProvider.token != null }
        sdk.authorize(null)
        sdk.presentIntegrationChecklist(host)
        val checklist = Host.start(shadowOf(host.application).nextStartedActivity)
        // The request gives up after its 30 seconds.
        assertTrue(Host.settle(60_000) { Host.texts(checklist.window.decorView).contains("No JWT Provided") })
        assertEquals(listOf("Using custom theme (Tap for details)", "No JWT Provided", "Set 'defaultLoggingEnabled' to true for more info"), Host.texts(checklist.window.decorView))
    }

    @Test
    fun `the host's program name and user reach the account summary, and toasts, alerts and error modals show`() {
        // Another user, whose account has no purchases, once the example host's user has a session.
        Host.settle { sdk.dependencies.sessionProvider.token != null }
        sdk.clearUser()
        sdk.authorize { callback -> callback(Host.token(server, "new-account")) }
        sdk.rewardsProgramName = "Harbor Rewards"
        val screen = Host.showRewards("account")
        Host.settle(3_000)
        assertTrue("${seen(screen)}", "Harbor Rewards Activity" in seen(screen) && "Recent activity" !in seen(screen))

        sdk.dependencies.store.dispatch(ToastAction.Show(Toast("Boost", "Could not boost this offer", 3_000, ToastTheme.ERROR)))
        // The toast slides in and out by itself: run the frames until it is on screen.
        val toastShown = (1..500).any {
            shadowOf(Looper.getMainLooper()).runOneTask()
            screen.window.decorView.findViewById<View>(R.id.toastView)?.isShown == true
        }
        assertTrue(toastShown)
        assertEquals(listOf("Boost", "Could not boost this offer"), Host.texts(screen.window.decorView.findViewById(R.id.toastView)))

        DoshAlertModalFragment.Builder().setTitle("Card not supported").setMessage("Use another card").setPrimaryButton("OK").show(screen as FragmentActivity)
        assertTrue(showsAll(screen, "Card not supported", "Use another card", "OK"))

        Host.seenBoostEducation()
        // Each alert shows only its own content, whichever alert the host opened before it.
        errorClosesWithOneOk(open("poweredbydosh://educational_alert/unknown"))
        // A list alert, once loaded, shows no loading dots over its text and no "Next" under its button; "Close" closes it.
        fun listAlert() {
            val list = open("poweredbydosh://educational_alert/main-widget-id")
            assertTrue("${seen(list)}", showsAll(list, "Close", "Tap an offer to activate it.", "See all offers"))
            assertTrue("${seen(list)}", "Next" !in seen(list) && "Unknown alert" !in seen(list))
            val listWindow = dialogWindows((list as FragmentActivity).supportFragmentManager).first()
            assertTrue(Host.views(listWindow).none { it.id == R.id.alertLoadingLoadingDots && it.isShown })
            (Host.findByText(listWindow, "Close")!!.parent as View).performClick()
            assertTrue(Host.settle { dialogWindows(list.supportFragmentManager).isEmpty() })
        }
        listAlert()
        val paged = open("poweredbydosh://educational_alert/how-it-works")
        assertTrue("${seen(paged)}", showsAll(paged, "How cash back works", "Next"))
        val next = dialogWindows((paged as FragmentActivity).supportFragmentManager).first().findViewById<View>(R.id.btnNextPage)
        next.performClick(); Host.settle(1_000)
        next.performClick()
        assertTrue("${seen(paged)}", showsAll(paged, "Got it"))
        next.performClick()
        assertTrue(Host.settle { dialogWindows(paged.supportFragmentManager).isEmpty() })
        listAlert()
    }

    companion object {
        private lateinit var server: RewardsServer

        @BeforeClass @JvmStatic
        fun startServer() {
            server = Host.startServer()
        }

        @AfterClass @JvmStatic
        fun stopServer() = server.stop()
    }
}

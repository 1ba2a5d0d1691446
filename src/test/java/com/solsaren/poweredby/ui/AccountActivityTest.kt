/*
 * Opens the account summary through the example host's account landing or the account_summary deep
 * link, against a replacement server started once for the class, and checks it by its visible
 * texts. Tests that call signIn set the name and image to show and authorize as their own server
 * user, with a token fetched on a background thread, so they start from that user's data. Expected
 * amounts partly come from the server's data file, recomputed by earnedIn. A very tall window lays
 * out the whole first page, except in the paging test, which uses a phone-sized one.
 */
package com.solsaren.poweredby.ui

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.JsonParser
import com.solsaren.poweredby.PoweredByDosh
import com.solsaren.poweredby.R
import com.solsaren.poweredby.deeplink.DoshDeepLink
import com.solsaren.poweredby.example.ExampleActivity
import com.solsaren.poweredby.example.ExampleApplication
import com.solsaren.poweredby.testing.Host
import com.solsaren.poweredby.ui.alerts.PoweredByTransactionDialog
import dosh.core.deeplink.DeepLinkAction
import dosh.core.model.TransactionItem
import dosh.core.model.TransactionStatus
import dosh.core.model.TransactionType
import dosh.core.model.UrlAction
import dosh.core.model.UrlAlert
import dosh.core.ui.TransactionItemWrapper
import org.joda.time.LocalDateTime
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import stubs.server.RewardsServer
import java.io.File
import java.time.LocalDate
import kotlin.concurrent.thread

/** The account summary: its header, the transactions from the server, paging, refresh, the detail dialog. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApplication::class, qualifiers = "w360dp-h3000dp")
class AccountActivityTest {

    @Test
    fun `the account-summary landing screen shows the host's user, the rewards and the first page of transactions`() {
        signIn("landing-user", name = "Ada Lovelace", image = "https://img.example.test/ada.png")
        val screen = Host.showRewards("account")
        // Waits until the transactions header shows, then takes every visible text in view order.
        val texts = texts(screen) { it.contains("Recent activity") }
        // The year is taken at run time, and earnedIn recomputes that year's cash back from the
        // data file, so the line matches on any day.
        val year = LocalDate.now().year
        // The regex drops the dates: a three-letter word, a one- or two-digit day, a comma and a
        // four-digit year.
        assertEquals(listOf("Rewards Activity", "Ada Lovelace", "Lifetime earnings $50.05", "Earned in $year: ${earnedIn(year)}",
            "Pending", "Harbor Coffee", "Cash back pending", "$0.62", "Recent activity",
            "Lumen Books", "$2.75", "Skyline Hotels", "$9.56", "QuickFuel", "Failed", "$1.20", "Atlas Outfitters", "$8.90",
            "Pinewood Grill", "$5.12", "Harbor Coffee", "$0.39", "Lumen Books", "$1.37", "Harbor Coffee", "$0.28", "Pinewood Grill", "$2.48", "Atlas Outfitters", "$12.00"),
            texts.filterNot { it.matches(Regex("\\w{3} \\d{1,2}, \\d{4}")) })
        // The avatar shows because signIn was given an image.
        assertTrue(screen.findViewById<View>(R.id.avatar).isShown)
    }

    @Test
    fun `the AccountSummary deep link opens the account summary`() {
        val host = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
        PoweredByDosh.getInstance()!!.handleDeepLink(host, DoshDeepLink.from("poweredbydosh://account_summary")!!)
        val screen = Host.start(shadowOf(host).nextStartedActivity)
        assertTrue(texts(screen) { it.contains("Recent activity") }.containsAll(listOf("Pending", "Harbor Coffee", "Lumen Books")))
    }

    @Test
    fun `tapping a transaction opens its details`() {
        val screen = Host.showRewards("account")
        texts(screen) { it.contains("QuickFuel") }
        // row climbs from the text to the RecyclerView's child, so the click lands on the whole
        // transaction row.
        row(Host.findByText(screen.window.decorView, "QuickFuel")!!).performClick()
        Host.settle(2_000) { ShadowDialog.getLatestDialog() != null }
        val dialog = Host.texts(ShadowDialog.getLatestDialog().window!!.decorView)
        assertEquals(listOf("Cash back declined", "This purchase did not qualify for cash back.", "OK"), dialog)
    }

    @Test
    fun `a declined purchase's link alert, recreated as on a rotation, still closes on its action button`() {
        val host = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
        PoweredByDosh.getInstance()!!.handleDeepLink(host, DoshDeepLink.from("poweredbydosh://account_summary")!!)
        // A controller rather than a started activity, so the screen can be recreated as on a
        // rotation.
        val account = Robolectric.buildActivity(PoweredByFeedActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        val alert = UrlAlert("Cash back declined", "Link the card you paid with.", "Link card", "Not now", UrlAction(DeepLinkAction.FeedNavigation.MAIN_FEED, null))
        // The dialog is shown directly, with a failed transaction carrying a link alert, rather
        // than through a tap.
        PoweredByTransactionDialog.showTransactionItem(TransactionItemWrapper.FailedTransaction(
            TransactionItem(LocalDateTime.now(), "QuickFuel", TransactionType.OTHER, null, null, true, TransactionStatus.FAILED, alert)), account.get())
        Host.settle(500)
        val recreated = account.recreate().get()
        Host.settle(500)
        Host.findByText(ShadowDialog.getLatestDialog().window!!.decorView, "Link card")!!.performClick()
        // The alert's fragment must be gone from the recreated activity's fragment manager, so the
        // button still works after recreation.
        assertTrue(Host.settle(2_000) { recreated.supportFragmentManager.findFragmentByTag("alertModal") == null })
    }

    @Test
    @Config(qualifiers = "w360dp-h760dp")
    fun `the first page fills a phone's screen and scrolling to the list's end loads the next pages until the last transaction, under the pending purchases`() {
        val screen = Host.showRewards("account")
        texts(screen) { it.contains("Recent activity") }
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        val oldest = "$7.20"
        // Each check scrolls again to the last item, because the adapter grows as pages arrive.
        // The oldest amount has up to 30 s to appear.
        val shown = Host.settle(30_000) {
            list.smoothScrollToPosition(list.adapter!!.itemCount - 1)
            Host.texts(list).contains(oldest)
        }
        assertTrue("expected the oldest transaction after scrolling, found ${Host.texts(list)}", shown)
        // Back at the top, the pending purchase must still be listed above the transactions.
        list.scrollToPosition(0)
        Host.settle(500)
        assertTrue(Host.texts(list).toString(), Host.texts(list).containsAll(listOf("Pending", "Cash back pending", "$0.62")))
    }

    @Test
    fun `pulling the list down refreshes it with the server's new transactions`() {
        signIn("refresh-user", name = "Ada Lovelace")
        val screen = Host.showRewards("account")
        texts(screen) { it.contains("Recent activity") }
        // Meanwhile the user earns a bonus.
        Host.graphql(server, "ActivateBonus", """{"bonusId":"bonus-first-purchase"}""", "refresh-user")
        // Activated and then redeemed, the bonus adds $5.00, so lifetime earnings go from $50.05
        // to $55.05 after the refresh.
        Host.graphql(server, "RedeemBonus", """{"bonusId":"bonus-first-purchase"}""", "refresh-user")
        pull(screen.findViewById(R.id.swipeRefreshLayout))
        val texts = texts(screen) { it.contains("Make your first purchase") }
        assertTrue(texts.toString(), texts.containsAll(listOf("Make your first purchase", "$5.00", "Lifetime earnings $55.05")))
    }

    @Test
    fun `an account without transactions shows the empty view`() {
        signIn("new-account", name = "Ada Lovelace")
        val screen = Host.showRewards("account")
        val empty = screen.findViewById<View>(R.id.emptyTransactions)
        // The empty view can appear only after the server's reply, so the test waits for it.
        assertTrue(Host.settle { empty.isShown })
        assertFalse(screen.findViewById<View>(R.id.recyclerView).isShown)
        assertTrue(Host.texts(screen.window.decorView).containsAll(listOf("Ada Lovelace", "Lifetime earnings $0.00", "No activity yet")))
    }

    private fun texts(screen: Activity, done: (List<String>) -> Boolean): List<String> {
        // settle's result is ignored; callers assert on the returned texts.
        Host.settle { done(Host.texts(screen.window.decorView)) }
        return Host.texts(screen.window.decorView)
    }

    /** The cash back of the data file's succeeded purchases made in [year], as the server dates them. */
    private fun earnedIn(year: Int): String {
        val data = JsonParser.parseString(File("stubs/server/rewards-data.json").readText()).asJsonObject
        // Maps each brand id to its percent. If two offers share a brand, the last one counts, and
        // a purchase whose brand has no offer makes getValue throw.
        val percent = data.getAsJsonArray("offers").map { it.asJsonObject }.associate { it["brandId"].asString to it["percent"].asInt }
        // Each purchase's cash back is computed in whole cents with integer division, so 1234
        // cents at 5% counts as 61, not 61.7.
        val cents = data.getAsJsonArray("purchases").map { it.asJsonObject }
            .filter { it["status"].asString == "SUCCEEDED" && LocalDate.now().minusDays(it["daysAgo"].asLong).year == year }
            .sumOf { it["amountCents"].asInt * percent.getValue(it["brandId"].asString) / 100 }
        // 505 cents becomes "$5.05": the dollars, then the cents padded to two digits.
        return "$%d.%02d".format(cents / 100, cents % 100)
    }

    /**
     * A view outside any RecyclerView climbs to a parent that is not a View, and the cast then
     * fails.
     */
    private fun row(view: View): View = if (view.parent is RecyclerView) view else row(view.parent as View)

    /** A finger dragging the list down from its top, past the point where the spinner starts the refresh. */
    private fun pull(layout: SwipeRefreshLayout) {
        val start = SystemClock.uptimeMillis()
        // All four events share one down time and the layout's horizontal centre.
        listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 100f, MotionEvent.ACTION_MOVE to 1200f, MotionEvent.ACTION_UP to 1200f)
            .forEach { (action, y) -> layout.dispatchTouchEvent(MotionEvent.obtain(start, SystemClock.uptimeMillis(), action, layout.width / 2f, y, 0)) }
        // After the finger lifts, the layout must already be refreshing, before the listener is
        // triggered below.
        assertTrue(layout.isRefreshing)
        // The spinner calls the refresh listener when its view animation ends, a view callback Robolectric's animation runner doesn't make.
        val spinner = SwipeRefreshLayout::class.java.getDeclaredField("mCircleView").apply { isAccessible = true }.get(layout)
        // getDeclaredField and getDeclaredMethod throw if SwipeRefreshLayout or View lack these
        // private members.
        View::class.java.getDeclaredMethod("onAnimationEnd").apply { isAccessible = true }.invoke(spinner)
    }

    /** What the partner app does when [user] signs in: gives the name and image to show, then authorizes with its backend's tokens. */
    private fun signIn(user: String, name: String, image: String? = null) = PoweredByDosh.getInstance()!!.run {
        userDisplayName = name
        userProfileImage = image
        // The token is fetched by a blocking HTTP call on a new thread, and the callback is
        // invoked from that thread.
        authorize { callback -> thread { callback(Host.token(server, user)) } }
    }

    companion object {
        /**
         * One server for the class. Tests that sign in use their own user ids, so their data does
         * not mix.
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

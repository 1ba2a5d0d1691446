/*
 * Robolectric tests of the rewards feed, opened through Host.showRewards against one RewardsServer
 * that the companion starts before all tests and stops after them. The tests read the screen's
 * texts, tap views or their clickable parents, and check what the server recorded through GraphQL
 * queries and its /cae/events log. The server and its port are shared by every test. A test that
 * stops the server starts a replacement with restart on the same port, so later tests and
 * stopServer still have a running server. A test that serves other data restores the default file
 * in a finally block for the same reason.
 */
package com.solsaren.poweredby.ui.feed

import android.app.Activity
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.solsaren.poweredby.PoweredByDosh
import com.solsaren.poweredby.R
import com.solsaren.poweredby.example.ExampleApplication
import com.solsaren.poweredby.testing.Host
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.server.RewardsServer
import java.io.File
import java.net.URL

/** The rewards feed: the server's sections, paging, segments, refresh, the empty and error states. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApplication::class, qualifiers = "w360dp-h640dp")
class FeedTest {

    @Test
    @Config(qualifiers = "w360dp-h3000dp")
    fun `the feed shows its header, the server's sections, their items, the inline header and the first page, and dismissDoshRewards closes it`() {
        Host.seenBoostEducation()
        // The events log belongs to the server shared by the whole class, so earlier tests may
        // have added views. The later check compares against this count, not against zero.
        val viewed = mainFeedViews()
        val screen = Host.showRewards()
        // Waiting for "Atlas Outfitters" means the first page's items are laid out before all
        // texts are read once.
        val texts = texts(screen) { it.contains("Atlas Outfitters") }
        assertTrue("the main feed's view is tracked", Host.settle { mainFeedViews() > viewed })
        // The 3000dp-tall screen fits every section at once, so nothing needs scrolling. Skyline
        // Hotels is on the next page, which must not be loaded yet.
        assertTrue(texts.toString(), texts.containsAll(listOf("Rewards", "Account", "Lifetime", "Pick your welcome offer", "Bonuses", "Make your first purchase",
            "Activate to earn", "Activate to earn 8% cash back", "All offers", "Harbor Coffee", "In store · 2 locations", "Lumen Books", "Online",
            "Search brands", "All", "Food", "Shopping", "Travel", "Gas", "Filters")))
        assertFalse(texts.contains("Skyline Hotels"))
        // The first item begins below the inline header, and the loading dots are gone.
        assertTrue(top(screen.findViewById<RecyclerView>(R.id.endlessRecyclerView).getChildAt(0)) >= bottom(screen.findViewById(R.id.inlineHeaderRecyclerView)))
        assertFalse(screen.findViewById<View>(R.id.bouncingDots).isShown)
        // The header's "Account" and the account summary item open the account summary.
        for (entry in listOf("Account", "Lifetime")) {
            // The label itself may not be clickable, so tap hands the click to the nearest
            // clickable ancestor.
            tap(Host.findByText(screen.window.decorView, entry)!!)
            assertTrue(entry, Host.settle { Host.findByText(screen.window.decorView, "Recent activity") != null })
            screen.onBackPressed()
            // Waiting until the entry is back lets the next iteration find and tap it on the feed,
            // not on the summary.
            Host.settle { Host.findByText(screen.window.decorView, entry) != null }
        }
        PoweredByDosh.getInstance()!!.dismissDoshRewards(screen)
        // Finishing can take effect after the call returns, so the check waits up to 2000 ms for
        // isFinishing.
        assertTrue(Host.settle(2_000) { screen.isFinishing })
    }

    @Test
    @Config(qualifiers = "w360dp-h3000dp")
    fun `a mystery offer slid open stays open on the server, and a dismissed education card leaves the feed`() {
        val screen = Host.showRewards()
        val texts = texts(screen) { it.contains("Just for you") }
        assertTrue(texts.toString(), texts.containsAll(listOf("Earn with every card", "Link a card", "Boosts ending soon", "Boost ends in 47 h")))
        // The server is queried directly, so the test checks that the reveal is saved on the
        // server, not only drawn on screen.
        assertFalse(revealed())
        slide(screen.findViewById(R.id.sliderView))
        assertTrue(Host.settle { revealed() })
        assertTrue(Host.settle { Host.texts(screen.window.decorView).containsAll(listOf("You unlocked", "10% cash back at Atlas Outfitters")) })
        // The first view in the hierarchy with close_btn is clicked. The check that follows
        // expects it to be the education card's button.
        Host.views(screen.window.decorView).first { it.id == R.id.close_btn }.performClick()
        assertTrue(Host.settle { "Earn with every card" !in Host.texts(screen.window.decorView) })
    }

    @Test
    fun `scrolling to the end of the list loads the next page, and the header shows again at the top`() {
        val screen = Host.showRewards()
        texts(screen) { it.contains("Search brands") }
        val list = screen.findViewById<RecyclerView>(R.id.endlessRecyclerView)
        // Each check scrolls to the adapter's current last position again. The count is read on
        // every call, so once the next page is appended the scroll reaches its new end.
        val loaded = Host.settle {
            list.smoothScrollToPosition(list.adapter!!.itemCount - 1)
            Host.texts(list).containsAll(listOf("Skyline Hotels", "QuickFuel"))
        }
        assertTrue(Host.texts(list).toString(), loaded)
        // The next page's brands continue the section under its one title.
        assertEquals(1, (list.adapter as FeedAdapter).items.count { it is FeedItemWrapper.Title && it.title == "All offers" })
        // Back at the top, the inline header shows again.
        list.smoothScrollToPosition(0)
        assertTrue(Host.settle { Host.findByText(screen.window.decorView, "Search brands") != null })
    }

    /**
     * NATIVE graphics mode measures text with real glyph widths, which lineCount depends on.
     */
    @Test
    @Config(qualifiers = "w360dp-h3000dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun `the segment labels show whole on one line, and a segment shows only its brands`() {
        val screen = Host.showRewards()
        texts(screen) { it.contains("Travel") }
        val labels = listOf("All", "Food", "Shopping", "Travel", "Gas").map { Host.findByText(screen.window.decorView, it) as TextView }
        // Comparing with a list of ones the length of the labels makes a failure show which label
        // wrapped.
        assertEquals(labels.map { 1 }, labels.map { it.lineCount })
        tap(Host.findByText(screen.window.decorView, "Travel")!!)
        val brands = listOf("Harbor Coffee", "Pinewood Grill", "Lumen Books", "Atlas Outfitters", "Skyline Hotels", "QuickFuel")
        // The wait ends once the Travel segment has replaced the list: Skyline Hotels is in it and
        // Lumen Books is gone. Dropping everything before "All offers" leaves out brand names that
        // sections above the list show.
        val offers = texts(screen) { "Skyline Hotels" in it && "Lumen Books" !in it }.dropWhile { it != "All offers" }.filter { it in brands }
        assertEquals(listOf("Skyline Hotels"), offers)
    }

    @Test
    fun `pulling the feed down shows what changed on the server`() {
        val screen = Host.showRewards()
        texts(screen) { it.contains("Choose") }
        // Meanwhile the user picks a welcome offer elsewhere.
        Host.graphql(server, "ActivateWelcomeOffer", """{"offerId":"w-harbor","didReselect":false}""")
        // The refresh is started through the swipe layout's listener, not through a drag gesture.
        pull(screen)
        val texts = texts(screen) { it.contains("Change") }
        assertTrue(texts.toString(), "Change" in texts && "Choose" !in texts)
    }

    @Test
    fun `with the server down the feed shows the error, and retry loads it once the server is back`() {
        // The server is stopped before the feed opens, so the first load fails.
        server.stop()
        val screen = Host.showRewards()
        // The exact list checks that the error and the retry action are the only texts on screen.
        assertEquals(listOf("Something went wrong loading offers.", "Tap to retry"), texts(screen) { it.contains("Tap to retry") })
        // The replacement listens on the old port, so the retry reaches it without reconfiguring
        // anything.
        restart()
        Host.findByText(screen.window.decorView, "Tap to retry")!!.performClick()
        val texts = texts(screen) { it.contains("Choose") }
        assertTrue(texts.toString(), "Choose" in texts && "Tap to retry" !in texts)
    }

    @Test
    fun `an empty feed without the user's location asks for location services`() {
        // A program whose server has no sections to offer.
        val data = JsonParser.parseString(DATA.readText()).asJsonObject.apply { add("sections", JsonArray()) }
        server.stop()
        // The temporary file holds the default data with an empty sections array, and it is
        // deleted when the JVM exits.
        restart(File.createTempFile("rewards-data", ".json").apply { writeText(data.toString()); deleteOnExit() })
        try {
            val screen = Host.showRewards()
            // The header's texts stay, and only the location prompt and its retry action take the
            // place of the sections.
            assertEquals(listOf("Rewards", "Account", "Allow location services", "Tap to retry"), texts(screen) { it.contains("Allow location services") })
        } finally {
            // Stopping and restarting with the default file leaves the normal data for the tests
            // that follow.
            server.stop()
            restart()
        }
    }

    /** A stopped server's replacement on the same address, serving [data]. */
    private fun restart(data: File = DATA) {
        // The port saved in startServer is reused because the library still points at the first
        // server's address.
        server = RewardsServer(data, port).start()
    }

    private fun texts(screen: Activity, done: (List<String>) -> Boolean): List<String> {
        // The condition gets the whole current text list on each check, so callers can wait on any
        // text.
        Host.settle { done(Host.texts(screen.window.decorView)) }
        // The boost education modal opens over the feed on its first load.
        return Host.texts(screen.window.decorView).filter { it != "OK" }
    }

    /** A finger slides the slider across, from its resting end (the right) to the left. */
    private fun slide(slider: View) {
        // Both event times are 0. y is the vertical middle, so only x changes between the down,
        // move and up events.
        fun touch(action: Int, x: Float) = slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, slider.height / 2f, 0))
        touch(MotionEvent.ACTION_DOWN, slider.width - 1f)
        touch(MotionEvent.ACTION_MOVE, 1f)
        touch(MotionEvent.ACTION_UP, 1f)
    }

    /**
     * The whole Feed response is searched as a string, so any item whose isRevealed is true makes
     * this return true.
     */
    private fun revealed() = Host.graphql(server, "Feed", """{"feedId":"main"}""").toString().contains(""""isRevealed":true""")

    /**
     * Every event the shared server logged is read, and only those named MainFeedScreenViewed are
     * counted.
     */
    private fun mainFeedViews() = JsonParser.parseString(URL(server.url + "/cae/events").readText()).asJsonArray.count { it.asJsonObject["name"].asString == "MainFeedScreenViewed" }

    /**
     * getLocationOnScreen fills the array with x and y, and index 1 is the top edge.
     */
    private fun top(view: View) = IntArray(2).also { view.getLocationOnScreen(it) }[1]

    private fun bottom(view: View) = top(view) + view.height

    /**
     * The walk starts at the view itself. If no view up to the root is clickable, first throws
     * NoSuchElementException.
     */
    private fun tap(view: View) = generateSequence(view) { it.parent as? View }.first { it.isClickable }.performClick()

    /** The end of the pull-down gesture: the swipe layout calls its refresh listener. */
    private fun pull(screen: Activity) {
        val layout = screen.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        // mListener is a private field of SwipeRefreshLayout, read by reflection so the test can
        // start a refresh without simulating the drag.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(layout)
        (listener as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    companion object {
        private val DATA = File("stubs/server/rewards-data.json")
        private lateinit var server: RewardsServer
        private var port = 0

        @BeforeClass @JvmStatic
        fun startServer() {
            server = Host.startServer()
            // The port is kept for restart, which must start the replacement server on the same
            // address.
            port = URL(server.url).port
        }

        @AfterClass @JvmStatic
        fun stopServer() = server.stop()
    }
}

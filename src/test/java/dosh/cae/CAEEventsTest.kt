/*
 * Checks that the analytics events the SDK produces carry the expected properties, user and base
 * fields. One test signs in and dispatches a feed-item tap through the store. The other drives an
 * impression tracker manager through resume and pause. Both then wait for an event of a given name
 * through received() and compare its JSON, matching the analytics list against the parsed form of
 * the analytics string, so formatting and key order do not matter.
 */
package dosh.cae

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.solsaren.network.testing.Sdk
import com.solsaren.poweredby.testing.Host
import com.solsaren.poweredby.ui.tracking.ImpressionTrackerManagerFactory
import com.solsaren.poweredby.ui.tracking.ImpressionViewTracker
import dosh.cae.event.ImpressionMetadata
import dosh.core.deeplink.DeepLinkAction.FeedNavigation
import dosh.core.model.feed.Analytic
import dosh.core.redux.action.FeedAction
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.RewardsServer

@RunWith(RobolectricTestRunner::class)
class CAEEventsTest {

    private val sdk = Sdk(server)
    private val analytics = """[{"key":"id","value":"b-harbor"}]"""

    private fun received(name: String): JsonObject {
        var event: JsonObject? = null
        // The condition stores each match in event, so once settle reports true the last matching
        // event found is returned. The !! below relies on that assertion having passed.
        assertTrue("$name not received", Host.settle { event = sdk.events().lastOrNull { it["name"].asString == name }; event != null })
        return event!!
    }

    @Test
    fun `an item tapped in the feed reaches the server with its properties, the signed-in user and the base info`() {
        sdk.authorize(sdk.tokenCreator("user-events"))
        assertTrue(Host.settle { sdk.store.state.sessionAppState.authenticated == true })

        // Waiting for authenticated before dispatching makes the tap event carry the signed-in
        // user, which is checked against the tokenCreator name below.
        sdk.store.dispatch(FeedAction.TrackContentFeedItemTapped(FeedNavigation.MAIN_FEED, listOf(Analytic("id", "b-harbor"))))

        val event = received("ContentFeedItemTapped")
        assertEquals(FeedNavigation.MAIN_FEED.feedId, event.getAsJsonObject("properties")["feedId"].asString)
        assertEquals(JsonParser.parseString(analytics), event.getAsJsonObject("properties")["analytics"])
        assertEquals("user-events", event["userId"].asString)
        assertEquals("test-app", event["applicationId"].asString)
        assertEquals("2.8.3", event["sdkVersion"].asString)
    }

    @Test
    fun `an impression visible long enough is sent when the screen pauses`() {
        val visible = listOf(ImpressionMetadata("b-harbor", "ContentFeedItemViewed", "brands", listOf(Analytic("id", "b-harbor"))))
        // The view tracker reports a fixed visible list, and its start and stop do nothing, so
        // what gets sent depends only on the manager's resume, pause and timing.
        val manager = ImpressionTrackerManagerFactory(sdk.caeImpressionsTracker, sdk.caeProvider).getImpressionTrackerManager(
            object : ImpressionViewTracker() {
                override fun getVisibleImpressions() = visible
                override fun startTracking() = Unit
                override fun stopTracking() = Unit
            }
        )
        manager.onResume()
        // The 1.1 s sleep keeps the impression visible between onResume and onPause long enough
        // for pause to send it, as the test's name expects.
        Thread.sleep(1_100)
        manager.onPause()

        val properties = received("ContentFeedItemViewed").getAsJsonObject("properties")
        assertEquals("b-harbor", properties["itemId"].asString)
        assertEquals("brands", properties["scopeId"].asString)
        assertEquals(JsonParser.parseString(analytics), properties["analytics"])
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

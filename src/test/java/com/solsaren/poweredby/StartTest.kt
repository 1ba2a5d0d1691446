/*
 * Starts the replacement rewards server once for the class, opens the rewards through the example
 * host's "Show rewards" press, and checks that the feed shows the sections the server serves. The
 * expected texts are read from the same data file the server uses, so they follow any change to
 * that file. The very tall window lets the feed lay out every section, so all titles are visible
 * views at once.
 */
package com.solsaren.poweredby

import com.google.gson.JsonParser
import com.solsaren.poweredby.example.ExampleApplication
import com.solsaren.poweredby.testing.Host
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.server.RewardsServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApplication::class, qualifiers = "w360dp-h3000dp")
class StartTest {

    @Test
    fun `initialize, authorize and showDoshRewards show the feed's sections from the server`() {
        val data = JsonParser.parseString(File("stubs/server/rewards-data.json").readText()).asJsonObject
        // Without a user location the server leaves out the map section; the account summary has no title.
        val expected = data.getAsJsonArray("sections").map { it.asJsonObject }.filter { it["type"].asString !in listOf("map", "account") }.map { it["title"].asString } +
            data.getAsJsonArray("brands")[0].asJsonObject["name"].asString
        // Expected texts are every section title except the map and account ones, plus the first
        // brand's name.
        val screen = Host.showRewards()
        // The boost education modal opens over the first feed load; the user closes it.
        Host.settle { Host.findByText(screen.window.decorView, "OK") != null || Host.texts(screen.window.decorView).containsAll(expected) }
        Host.findByText(screen.window.decorView, "OK")?.performClick()
        // settle returns its last check, so a timeout gives false and the assertion message lists
        // what was actually shown.
        val shown = Host.settle { Host.texts(screen.window.decorView).containsAll(expected) }
        assertTrue("expected $expected on screen, found ${Host.texts(screen.window.decorView)}", shown)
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

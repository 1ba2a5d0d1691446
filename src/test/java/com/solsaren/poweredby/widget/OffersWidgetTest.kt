/*
 * Robolectric tests of OffersWidget inside WidgetHost, a minimal partner activity, against a
 * server restarted before each test on one fixed port. The offers that need activation and their
 * brand names are read from the data file, in its order, to predict what the widget lists.
 * WidgetHost.style is a static field read in onCreate. restartServer sets it to Grid before each
 * test, and a test sets it to null for the layout-declared widget. Activations made on the server
 * persist until the next restart, which is why each test gets a fresh server.
 */
package com.solsaren.poweredby.widget

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.solsaren.poweredby.PoweredByDosh
import com.solsaren.poweredby.R
import com.solsaren.poweredby.example.ExampleApplication
import com.solsaren.poweredby.testing.Host
import com.solsaren.poweredby.ui.PoweredByFeedActivity
import com.solsaren.poweredby.ui.widget.DoshOffersWidgetConfiguration
import com.solsaren.poweredby.ui.widget.OffersWidget
import com.solsaren.poweredby.ui.widget.Style
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.AfterClass
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.server.RewardsServer
import java.io.File
import java.net.URI

/**
 * A null style is passed on as it is, which one test uses on purpose.
 */
private fun configuration(style: Style?) = DoshOffersWidgetConfiguration().apply { this.style = style }

/** The offers widget in a partner's screen, from the example host's start, against a fresh server per test. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApplication::class, qualifiers = "w360dp-h3000dp")
class OffersWidgetTest {
    private val data = JsonParser.parseString(File("stubs/server/rewards-data.json").readText()).asJsonObject
    /**
     * Only offers with activationRequired true are kept, and these are the ones the widget is
     * expected to list.
     */
    private val toActivate = data.getAsJsonArray("offers").map { it.asJsonObject }.filter { it["activationRequired"].asBoolean }
    /**
     * Each offer's brand is found by comparing the brand id with the offer's brandId. The names
     * keep the offers' order, and first throws if a brand is missing.
     */
    private val brandNames = toActivate.map { offer -> data.getAsJsonArray("brands").map { it.asJsonObject }.first { it["id"] == offer["brandId"] }["name"].asString }

    /** The partner's screen: the widget from its layout (style "verticalList"), or configured in code with [style]. */
    class WidgetHost : AppCompatActivity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            // The theme is set before super.onCreate, because AppCompat views need an AppCompat
            // theme from the start.
            setTheme(R.style.Theme_AppCompat_Light_NoActionBar)
            super.onCreate(savedInstanceState)
            // With a style, the widget is built in code and configured. With none, it is built
            // from an attribute set whose dosh_widgetStyle is "verticalList", as a layout would
            // declare it.
            val widget = style?.let { OffersWidget(this).apply { setConfiguration(configuration(it)) } }
                ?: OffersWidget(this, Robolectric.buildAttributeSet().addAttribute(R.attr.dosh_widgetStyle, "verticalList").build())
            setContentView(LinearLayout(this).apply { addView(widget) })
        }

        companion object {
            /**
             * Static, so it must be set before the activity is built, and it keeps its value
             * between tests unless reset.
             */
            var style: Style? = null
        }
    }

    /** A fresh server on the port the library was pointed at. */
    @Before
    fun restartServer() {
        // This also replaces the server started in startServer, so even the first test gets a
        // fresh one.
        server.stop()
        // The saved port keeps the library's configured address valid.
        server = RewardsServer(port = port).start()
        WidgetHost.style = Style.Grid
    }

    /**
     * setup takes the activity through create, start and resume.
     */
    private fun host() = Robolectric.buildActivity(WidgetHost::class.java).setup().get()

    /** The widget's row that shows [text]. */
    private fun View.offer(text: String): View = generateSequence(Host.findByText(this, text)) { it.parent as? View }.first { it.parent is RecyclerView }

    /**
     * Returns whether the texts appeared, so callers can assert on it.
     */
    private fun View.shows(vararg texts: String) = Host.settle { Host.texts(this).containsAll(texts.toList()) }

    /** Runs [operation] on the server as the example host's user. */
    private fun asUser(operation: String, variables: String = "{}"): JsonObject = Host.graphql(server, operation, variables)["data"].asJsonObject

    @Test
    fun `loadWidget preloads the widget's offers, which the widget in the host's layout shows with the server gone`() {
        WidgetHost.style = null
        // The load uses the same style as the layout's widget, so the widget can use what was
        // loaded here.
        PoweredByDosh.getInstance()!!.loadWidget(configuration(Style.VerticalList))
        // The server is stopped only after this pause, so the widget built next can only have the
        // offers loaded before it.
        Host.settle(2_000)
        server.stop()
        val root = host().window.decorView
        assertTrue("found ${Host.texts(root)}", root.shows(*brandNames.toTypedArray(), "See all offers"))
    }

    /** The row shows the offer's cash back in place of the activation toggle. */
    private fun View.activated() = findViewById<View>(R.id.tapToBoostLabel).alpha == 0f && findViewById<View>(R.id.switchContainer).alpha == 0f

    @Test
    fun `an offer activated in the grid shows activated there and on the next screen, and a later load shows the server's offers`() {
        val first = Robolectric.buildActivity(WidgetHost::class.java).setup()
        val root = first.get().window.decorView
        root.shows(brandNames[0])
        val row = root.offer(brandNames[0])
        val card = row.findViewById<View>(R.id.activationView)
        // The activation card must end inside the cell's right padding, not past it.
        assertTrue("card ${card.left}..${card.right} in a cell ${row.width} wide", card.right <= row.width - row.paddingRight)
        row.findViewById<View>(R.id.leftTab).performClick()
        Host.settle(2_000)
        assertTrue(root.offer(brandNames[0]).activated())
        // Pausing and stopping the first screen means the second one shows the activation from the
        // shared state, not from the same views.
        first.pause().stop()
        val next = host().window.decorView
        assertTrue(next.shows(*brandNames.toTypedArray()) && next.offer(brandNames[0]).activated() && !next.offer(brandNames[1]).activated())
        // A new load asks the server again, which no longer returns the offer just activated, so
        // its brand leaves the widget and the others stay.
        PoweredByDosh.getInstance()!!.loadWidget(configuration(Style.Grid))
        assertTrue("found ${Host.texts(next)}", Host.settle { Host.texts(next).let { it.containsAll(brandNames.drop(1)) && brandNames[0] !in it } })
    }

    @Test
    fun `an offer opens its brand`() {
        val host = host()
        host.window.decorView.shows(brandNames[0])
        host.window.decorView.offer(brandNames[0]).performClick()
        // Host.start builds the activity from the intent the row click started.
        val brand = Host.start(shadowOf(host).nextStartedActivity)
        assertTrue("found ${Host.texts(brand.window.decorView)}", brand.window.decorView.shows(brandNames[0]))
    }

    @Test
    fun `with every offer activated the widget is empty and its button presents the widget's alert`() {
        // Activating every offer on the server leaves nothing for the widget to list.
        toActivate.forEach { asUser("ActivateOffer", """{"activationId": "${it["id"].asString}"}""") }
        val host = host()
        val widget = data.getAsJsonArray("widgets").map { it.asJsonObject }.first { it["id"].asString == "main-widget-id" }
        // The empty state shows the widget entry's title and description from the data file.
        assertTrue("found ${Host.texts(host.window.decorView)}", host.window.decorView.shows(widget["title"].asString, widget["description"].asString, "How it works"))
        Host.findByText(host.window.decorView, "How it works")!!.performClick()
        Host.settle(500)
        // The alert is found by the tag the widget shows it with.
        val alert = host.supportFragmentManager.findFragmentByTag("DoshProgramEducationFragment") as DialogFragment
        assertTrue("found ${Host.texts(alert.requireView())}", alert.requireView().shows("How cash back offers work", "Activate an offer"))
        Host.findByText(alert.requireView(), "See all offers")!!.performClick()
        // See all offers starts the feed activity, found by its class name.
        assertEquals(PoweredByFeedActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
    }

    @Test
    fun `a failed load shows the error, and try again loads the offers`() {
        // The widget is built with the server down, so its first load fails.
        server.stop()
        val root = host().window.decorView
        assertTrue("found ${Host.texts(root)}", root.shows("Try again"))
        // The new server uses the saved port, so the retry reaches it.
        server = RewardsServer(port = port).start()
        Host.findByText(root, "Try again")!!.performClick()
        assertTrue("found ${Host.texts(root)}", root.shows(*brandNames.toTypedArray()))
    }

    @Test
    fun `a configuration without a style is ignored`() {
        val poweredByDosh = PoweredByDosh.getInstance()!!
        poweredByDosh.loadWidget(configuration(null))
        Host.settle(500)
        // Nothing is stored in the widgets state when the style is null.
        assertEquals(emptyMap<String, Any>(), poweredByDosh.dependencies.store.state.poweredByOffersWidgetAppState.widgets)
        // The widget itself refuses a configuration without a style by throwing
        // IllegalStateException.
        assertThrows(IllegalStateException::class.java) { OffersWidget(host()).setConfiguration(configuration(null)) }
    }

    companion object {
        private lateinit var server: RewardsServer
        private var port = 0

        @BeforeClass @JvmStatic
        fun startServer() {
            server = Host.startServer()
            // The port is saved so restartServer and the retry test can start replacements on the
            // library's address.
            port = URI(server.url).port
        }

        @AfterClass @JvmStatic
        fun stopServer() = server.stop()
    }
}

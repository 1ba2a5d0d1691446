/*
 * Robolectric tests of the offers map, opened by a deep link or from the feed's map section, with
 * the user placed at HERE. Google Maps never becomes ready here, so the tests read the map
 * fragment's mapMarkerData and call its marker callbacks directly, as a marker tap would.
 * venuesNearUser works out the expected venues from the data file on its own, to compare with what
 * the server returned. Marker views, the cluster renderer's rule and the view model's
 * visible-marker query are tested apart from the map. The cluster rule is called through
 * reflection on a GoogleMap that nothing calls.
 */
package com.solsaren.poweredby.ui.offers

import android.app.Activity
import android.location.Location as AndroidLocation
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.internal.IGoogleMapDelegate
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.algo.StaticCluster
import com.solsaren.poweredby.PoweredByDosh
import com.solsaren.poweredby.R
import com.solsaren.poweredby.deeplink.DoshDeepLink
import com.solsaren.poweredby.example.ExampleActivity
import com.solsaren.poweredby.example.ExampleApplication
import com.solsaren.poweredby.testing.Host
import com.solsaren.poweredby.ui.offers.map.OffersMapFragment
import com.solsaren.poweredby.ui.offers.selection.OfferSelectionFragment
import dosh.core.Location
import dosh.core.model.OffersMapMarkerData
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import stubs.server.RewardsServer
import java.io.File
import java.lang.reflect.Proxy

/**
 * Every test opens the map or builds its parts with the server that the companion starts once for
 * the class.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApplication::class, qualifiers = "w360dp-h3000dp")
class OffersMapTest {

    /** Google Maps needs Play services: the map shows its notice and never becomes ready, but it is given the venues. */
    private val playServicesNotice = "com.solsaren.poweredby won't run without Google Play services, which are not supported by your device."

    /**
     * Depth first: each fragment comes before its children, so the map fragment nested inside the
     * map screen is found.
     */
    private fun fragments(activity: Activity): List<Fragment> {
        fun all(f: Fragment): List<Fragment> = listOf(f) + f.childFragmentManager.fragments.flatMap { all(it) }
        return (activity as FragmentActivity).supportFragmentManager.fragments.flatMap { all(it) }
    }

    /**
     * Returns null until the map fragment is attached, which is why the wait conditions use safe
     * calls.
     */
    private fun mapIn(screen: Activity) = fragments(screen).filterIsInstance<OffersGoogleMapFragment>().firstOrNull()

    private fun locateUser() {
        // "test" is only the Location's provider name. Latitude and longitude come from HERE.
        PoweredByDosh.getInstance()!!.userLocation = AndroidLocation("test").apply { latitude = HERE.first; longitude = HERE.second }
    }

    /** The venues of the data file within the server's 50 km of the user, nearest first. */
    private fun venuesNearUser(): List<String> {
        val data = JsonParser.parseString(File("stubs/server/rewards-data.json").readText()).asJsonObject
        // distanceBetween writes the distance in metres into the array's first slot, which is
        // divided by 1000 to get kilometres.
        fun km(v: JsonObject) = FloatArray(1).also { AndroidLocation.distanceBetween(HERE.first, HERE.second, v["lat"].asDouble, v["lon"].asDouble, it) }[0] / 1000
        // Venues more than 50 km away are dropped, and the rest are sorted nearest first, the
        // order the map's data is compared in.
        return data.getAsJsonArray("locations").map { it.asJsonObject }.filter { km(it) <= 50 }.sortedBy { km(it) }.map { it["id"].asString }
    }

    private fun openMapLink(link: String): Activity = openMap(link).get()

    private fun openMap(link: String): ActivityController<out Activity> {
        // setup takes the host activity through create, start and resume, so it can start the deep
        // link's activity.
        val host = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
        // The location is set before the link is handled, so the map's query uses it.
        locateUser()
        PoweredByDosh.getInstance()!!.handleDeepLink(host, DoshDeepLink.from(link)!!)
        // The deep link starts a new activity. Its intent is taken from the application's shadow
        // and built into a controller, so the test can also recreate it.
        val screen = Host.controller(shadowOf(host.application).nextStartedActivity)
        // Waiting for non-empty marker data means the venues arrived from the server.
        Host.settle { mapIn(screen.get())?.mapMarkerData?.isNotEmpty() == true }
        return screen
    }

    @Test
    fun `the map link opens the map with the venues near the user`() {
        val screen = openMapLink("poweredbydosh://map?title=Around%20you")
        // The title comes from the link's URL-encoded title parameter. Besides it, only the Play
        // services notice shows, because the map draws nothing.
        assertEquals(listOf("Around you", playServicesNotice), Host.texts(screen.window.decorView))
        assertEquals(venuesNearUser(), mapIn(screen)!!.mapMarkerData.map { it.venueId })
    }

    @Test
    fun `the feed's map section opens the map, and a tapped venue lists its offer and opens its brand`() {
        locateUser()
        val screen = Host.showRewards()
        val root = screen.window.decorView
        // The boost education modal may come first on the first feed.
        Host.settle { Host.findByText(root, "See map") != null || Host.findByText(root, "OK") != null }
        Host.findByText(root, "OK")?.performClick()
        Host.settle { Host.findByText(root, "See map") != null }
        Host.findByText(root, "See map")!!.performClick()
        Host.settle { mapIn(screen)?.mapMarkerData?.isNotEmpty() == true }
        // With no title parameter, the map screen shows "Map".
        assertEquals(listOf("Map", playServicesNotice), Host.texts(root))

        // The map's marker tap, which Play services would deliver.
        val map = mapIn(screen)!!
        val venue = map.mapMarkerData.first()
        // Each registered callback gets the first venue's location and data.
        map.callbacks.forEach { it.onMarkerClicked(venue.location, venue) }
        Host.settle { fragments(screen).any { it is OfferSelectionFragment } }
        // The offer sheet is a dialog, so its texts are read from the dialog's own window, not
        // from the activity's.
        val sheet = fragments(screen).filterIsInstance<OfferSelectionFragment>().single().requireDialog().window!!.decorView
        Host.settle(1_000)
        val shown = Host.texts(sheet).joinToString("\n")
        // Each expected text must be non-null, so a venue without cash back text fails here,
        // naming the missing value.
        listOf(venue.name, venue.brandOfferNearbyDetails.cashBack?.display, venue.distance, "Close").forEach { assertTrue("$it in $shown", it != null && shown.contains(it)) }

        // The sheet's first row is the venue's offer, and clicking it opens the brand's feed,
        // whose first text is the venue's name.
        Host.views(sheet).filterIsInstance<RecyclerView>().single().getChildAt(0).performClick()
        val brandShown = Host.settle { Host.texts(root).let { it.firstOrNull() == venue.name && "Participating locations" in it } }
        assertTrue("the brand's feed, found ${Host.texts(root)}", brandShown)
    }

    @Test
    fun `a venue's offer sheet shows again after a rotation`() {
        val screen = openMap("poweredbydosh://map")
        val map = mapIn(screen.get())!!
        val venue = map.mapMarkerData.first()
        map.callbacks.forEach { it.onMarkerClicked(venue.location, venue) }
        Host.settle { fragments(screen.get()).any { it is OfferSelectionFragment } }
        // recreate destroys and rebuilds the activity as a configuration change would. The sheet
        // must come back from the saved state.
        val turned = screen.recreate().get()
        Host.settle(1_000)
        val sheet = fragments(turned).filterIsInstance<OfferSelectionFragment>().single().requireDialog().window!!.decorView
        assertTrue(Host.texts(sheet).toString(), Host.texts(sheet).contains(venue.name))
    }

    @Test
    fun `a venue is placed only with its cash back text and a logo, the logo loaded or not`() {
        val screen = openMapLink("poweredbydosh://map")
        val venue = mapIn(screen)!!.mapMarkerData.first()
        val placed = mutableListOf<Pair<String, String>>()
        // The callback records each venue it is asked to place, with the text shown in the
        // marker's price view.
        val callback = object : OffersMapMarkerView.ImageReadyCallback {
            override fun attachOfferMarkerToMap(offersMapMarkerData: OffersMapMarkerData?, userLocation: Location?, markerView: OffersMapMarkerView) {
                placed += offersMapMarkerData!!.venueId to markerView.itemView.findViewById<TextView>(R.id.price).text.toString()
            }
        }
        // This copy has no cash back and must not be placed.
        OffersMapMarkerView(screen, 0f).bindTo(venue.copy(venueId = "no cash back", brandOfferNearbyDetails = venue.brandOfferNearbyDetails.copy(cashBack = null)), callback)
        // This copy has no logo URL and must not be placed either.
        OffersMapMarkerView(screen, 1f).bindTo(venue.copy(venueId = "no logo", icon = null), callback)
        // The logo URL is not served here: the marker is placed without it.
        OffersMapMarkerView(screen, 2f).bindTo(venue, callback)
        Host.settle { placed.isNotEmpty() }
        Host.settle(500)
        // Only the unchanged venue is placed, once, and its price text is its cash back display.
        assertEquals(listOf(venue.venueId to venue.brandOfferNearbyDetails.cashBack!!.display), placed)
    }

    @Test
    fun `offers at one spot cluster from two, spread ones only as many as the default`() {
        val context = RuntimeEnvironment.getApplication()
        // The renderer's rule needs no map: a GoogleMap that nothing calls.
        val googleMap = GoogleMap(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IGoogleMapDelegate::class.java)) { _, _, _ -> null } as IGoogleMapDelegate)
        val renderer = OfferClusterRenderer(context, googleMap, ClusterManager(context, googleMap))
        // shouldRenderAsCluster is not public, so reflection opens it for the test.
        val rule = OfferClusterRenderer::class.java.getDeclaredMethod("shouldRenderAsCluster", Cluster::class.java).apply { isAccessible = true }
        // The cluster is centred on the first point, and each point adds one item with the same
        // MARKER data.
        fun cluster(vararg at: Pair<Double, Double>) = StaticCluster<OfferClusterItem>(LatLng(at[0].first, at[0].second)).apply {
            at.forEach { add(OfferClusterItem(LatLng(it.first, it.second), "", MARKER, OffersMapMarkerView(context, 0f))) }
        }
        fun clusters(c: Cluster<OfferClusterItem>) = rule.invoke(renderer, c) as Boolean

        // Two offers at one spot cluster.
        assertTrue(clusters(cluster(HERE, HERE)))
        // A single offer does not cluster.
        assertEquals(false, clusters(cluster(HERE)))
        // Three offers where one is 0.0001 degrees of longitude away count as spread, and three
        // spread offers do not cluster.
        assertEquals(false, clusters(cluster(HERE, HERE, HERE.first to HERE.second + 0.0001)))
        // Four offers spread over whole degrees of longitude do cluster.
        assertTrue(clusters(cluster(HERE, HERE.first to 1.0, HERE.first to 2.0, HERE.first to 3.0)))
    }

    @Test
    fun `the markers counted as seen are those inside the visible region`() {
        val screen = openMapLink("poweredbydosh://map")
        val mapScreen = fragments(screen).filterIsInstance<OffersMapFragment>().single()
        // The provider is scoped to the map fragment.
        val viewModel = ViewModelProvider(mapScreen)[OffersViewModel::class.java]
        val items = mapIn(screen)!!.mapMarkerData.map { OfferClusterItem(LatLng(it.location.lat, it.location.lon), "", it, OffersMapMarkerView(screen, 0f)) }
        // The box spans 30.25 to 30.28 N and 97.76 to 97.73 W.
        val downtown = LatLngBounds(LatLng(30.25, -97.76), LatLng(30.28, -97.73))
        // toBlocking().value() waits for the single result.
        val seen = viewModel.getVisibleMarkers(downtown, items).toBlocking().value()
        // The visible markers must be exactly those inside the bounds, in the input order.
        assertEquals(items.filter { downtown.contains(it.position) }.map { it.offer.venueId }, seen.map { it.offer.venueId })
        // The box has to split the venues, so the filter is tested on both sides.
        assertTrue(seen.isNotEmpty() && seen.size < items.size)
        // Without bounds, no marker counts as seen.
        assertEquals(emptyList<OfferClusterItem>(), viewModel.getVisibleMarkers(null, items).toBlocking().value())
    }

    companion object {
        /**
         * Latitude and longitude used as the user's location and as cluster points.
         */
        private val HERE = 30.26 to -97.74
        /**
         * Fixed venue data for the cluster items. The cluster rule tests only their positions.
         */
        private val MARKER = OffersMapMarkerData("Harbor Coffee", "b-harbor", "v-harbor-1", Location(HERE.first, HERE.second), null, null,
            OffersMapMarkerData.BrandOfferNearbyDetails("o-harbor", null))
        private lateinit var server: RewardsServer

        @BeforeClass @JvmStatic
        fun startServer() {
            server = Host.startServer()
        }

        @AfterClass @JvmStatic
        fun stopServer() = server.stop()
    }
}

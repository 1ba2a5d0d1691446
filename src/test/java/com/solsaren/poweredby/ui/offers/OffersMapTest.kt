package com.solsaren.poweredby.ui.offers

import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.solsaren.poweredby.PoweredByDosh
import com.solsaren.poweredby.deeplink.DoshDeepLink
import com.solsaren.poweredby.example.ExampleActivity
import com.solsaren.poweredby.example.ExampleApplication
import com.solsaren.poweredby.testing.Host
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.server.RewardsServer

@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApplication::class, qualifiers = "w360dp-h760dp")
class OffersMapTest {

    private fun fragments(activity: Activity): List<Fragment> {
        fun all(f: Fragment): List<Fragment> = listOf(f) + f.childFragmentManager.fragments.flatMap { all(it) }
        return (activity as FragmentActivity).supportFragmentManager.fragments.flatMap { all(it) }
    }

    @Test
    fun explore() {
        val host = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
        PoweredByDosh.getInstance()!!.userLocation = android.location.Location("test").apply { latitude = 30.26; longitude = -97.74 }
        PoweredByDosh.getInstance()!!.handleDeepLink(host, DoshDeepLink.from("poweredbydosh://map?title=Around%20you")!!)
        val screen = Host.start(shadowOf(host.application).nextStartedActivity)
        Host.settle(8000) { fragments(screen).filterIsInstance<OffersGoogleMapFragment>().any { it.mapMarkerData.isNotEmpty() } }
        println("TEXTS: " + Host.texts(screen.window.decorView))
        println("FRAGS: " + fragments(screen).map { it.javaClass.simpleName })
        println("MARKERS: " + fragments(screen).filterIsInstance<OffersGoogleMapFragment>().map { it.mapMarkerData.map { m -> m.name } })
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

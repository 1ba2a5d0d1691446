package com.solsaren.poweredby.ui.feed

import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.solsaren.poweredby.R
import com.solsaren.poweredby.PoweredByDosh
import com.solsaren.poweredby.example.ExampleApplication
import com.solsaren.poweredby.testing.Host
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.server.RewardsServer

@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApplication::class, qualifiers = "w360dp-h3000dp")
class SearchFilterTest {

    private fun fragments(activity: Activity): List<Fragment> {
        fun all(f: Fragment): List<Fragment> = listOf(f) + f.childFragmentManager.fragments.flatMap { all(it) }
        return (activity as FragmentActivity).supportFragmentManager.fragments.flatMap { all(it) }
    }

    private fun tap(v: android.view.View) = generateSequence(v) { it.parent as? android.view.View }.first { it.hasOnClickListeners() }.performClick()

    @Test
    fun explore() {
        val screen = Host.showRewards()
        Host.settle { Host.findByText(screen.window.decorView, "Search brands") != null }
        Host.settle(5000) { Host.findByText(screen.window.decorView, "OK") != null }
        Host.findByText(screen.window.decorView, "OK")?.performClick()
        Host.settle(2000)
        println("TEXTS1: " + Host.texts(screen.window.decorView).joinToString("|").replace("\n"," "))
        println("DEST1: " + com.solsaren.poweredby.core.nav.Voyage.instance?.currentDestinationId()?.let { screen.resources.getResourceName(it) })
        Host.findByText(screen.window.decorView, "Search brands")!!.let { v -> generateSequence(v) { it.parent as? android.view.View }.first { it.hasOnClickListeners() }.performClick() }
        Host.settle(5000) { fragments(screen).any { it.javaClass.simpleName == "SearchCriteriaFeedFragment" } }
        Host.settle(1000)
        println("FRAGS2: " + fragments(screen).map { it.javaClass.simpleName })
        println("TEXTS2: " + Host.texts(screen.window.decorView).joinToString("|").replace("\n"," "))
        val t = fun(a: Activity) = Host.texts(a.window.decorView).joinToString("|").replace("\n"," ")
        screen.findViewById<android.widget.EditText>(R.id.searchTermFieldEditText).setText("Harbor")
        Host.settle(500)
        tap(screen.findViewById(R.id.searchButton))
        Host.settle(8000) { fragments(screen).none { it.javaClass.simpleName == "SearchCriteriaFeedFragment" } && Host.findByText(screen.window.decorView, "Pinewood Grill") == null }
        Host.settle(1000)
        println("FRAGS3: " + fragments(screen).map { it.javaClass.simpleName })
        println("TEXTS3: " + t(screen))
        println("DEST2: " + com.solsaren.poweredby.core.nav.Voyage.instance?.currentDestinationId()?.let { screen.resources.getResourceName(it) })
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

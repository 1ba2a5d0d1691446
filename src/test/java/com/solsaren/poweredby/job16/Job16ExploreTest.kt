package com.solsaren.poweredby.job16

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.navigation.fragment.NavHostFragment
import com.solsaren.poweredby.PoweredByDosh
import com.solsaren.poweredby.R
import com.solsaren.poweredby.deeplink.DoshDeepLink
import com.solsaren.poweredby.example.ExampleActivity
import com.solsaren.poweredby.example.ExampleApplication
import com.solsaren.poweredby.testing.Host
import com.solsaren.poweredby.ui.widget.DoshOffersWidgetConfiguration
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
@Config(application = ExampleApplication::class, qualifiers = "w360dp-h3000dp")
class Job16ExploreTest {
    class Partner : AppCompatActivity() {
        override fun onCreate(savedInstanceState: Bundle?) { setTheme(R.style.Theme_AppCompat_Light_NoActionBar); super.onCreate(savedInstanceState) }
    }

    private fun frags(fm: FragmentManager, ind: String = ""): String = fm.fragments.joinToString("") { f ->
        "\n$ind${f.javaClass.simpleName} view=${f.view?.let { Host.texts(it) }} dialog=${(f as? DialogFragment)?.dialog?.window?.decorView?.let { Host.texts(it) }}" + frags(f.childFragmentManager, "$ind  ")
    }

    private fun dump(tag: String, a: Activity) {
        println("EXPLORE $tag texts=${Host.texts(a.window.decorView)}")
        (a as? FragmentActivity)?.let { println("EXPLORE $tag frags=" + frags(it.supportFragmentManager)) }
        (a as? FragmentActivity)?.supportFragmentManager?.findFragmentById(R.id.poweredByNavHost)?.let { nav ->
            println("EXPLORE $tag nav=" + (nav as NavHostFragment).navController.currentBackStack.value.map { a.resources.getResourceEntryName(it.destination.id) })
        }
    }

    private fun safe(tag: String, block: () -> Unit) = try { block() } catch (e: Throwable) { println("EXPLORE $tag FAILED"); e.printStackTrace(System.out) }

    private fun feed(): Activity {
        val s = Host.showRewards()
        Host.settle { Host.texts(s.window.decorView).contains("Activate to earn") }
        Host.settle(1500)
        return s
    }

    @Test fun a_feed() = safe("feed") {
        org.robolectric.shadows.ShadowLog.stream = System.out
        val s = feed(); dump("feed", s)
        Host.settle(2000); dump("feed2", s)
    }

    @Test fun b_welcome() = safe("welcome") {
        val s = feed()
        Host.findByText(s.window.decorView, "Choose")!!.performClick()
        Host.settle(3000); dump("welcome", s)
        Host.findByText(s.window.decorView, "Select")?.let { (it.parent as View).performClick() }
        Host.settle(4000); dump("welcome-selected", s)
    }

    @Test fun c_bonus() = safe("bonus") {
        val s = feed()
        var v: View? = Host.findByText(s.window.decorView, "Make your first purchase")
        println("EXPLORE bonus view chain " + generateSequence(v) { it.parent as? View }.take(4).map { it.javaClass.simpleName + it.hasOnClickListeners() }.toList())
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        v!!.performClick()
        Host.settle(3000); dump("bonus", s)
        Host.findByText(s.window.decorView, "Activate")?.performClick()
        Host.settle(4000); dump("bonus-activated", s)
    }

    @Test fun d_boost() = safe("boost") {
        val s = feed()
        val row = Host.findByText(s.window.decorView, "Pinewood Grill")
        println("EXPLORE boost row " + row)
        var r: View? = row; while (r != null && r.parent !is androidx.recyclerview.widget.RecyclerView) r = r.parent as? View
        println("EXPLORE boost toggle " + r?.findViewById<View>(R.id.boostToggle) + " texts " + r?.let { Host.texts(it) })
        r!!.findViewById<View>(R.id.leftTab).performClick()
        Host.settle(4000); dump("boost", s); println("EXPLORE boost row after " + Host.texts(r))
    }

    @Test fun e_program() = safe("program") {
        val p = Robolectric.buildActivity(Partner::class.java).setup().get()
        PoweredByDosh.getInstance()!!.presentWidgetAlert(DoshOffersWidgetConfiguration(), p)
        Host.settle(3000); dump("program", p)
    }

    @Test fun f_edu() = safe("edu") {
        val host = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
        PoweredByDosh.getInstance()!!.handleDeepLink(host, DoshDeepLink.from("poweredbydosh://educational_alert/how-it-works")!!)
        val s = Host.start(shadowOf(host).nextStartedActivity)
        Host.settle(3000); dump("edu", s)
        (s as FragmentActivity).supportFragmentManager
        Host.settle(500)
    }

    companion object {
        private lateinit var server: RewardsServer
        @BeforeClass @JvmStatic fun startServer() { server = Host.startServer() }
        @AfterClass @JvmStatic fun stopServer() = server.stop()
    }
}

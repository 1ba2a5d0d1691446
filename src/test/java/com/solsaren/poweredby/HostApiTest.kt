package com.solsaren.poweredby

import android.app.Activity
import android.content.Intent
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.server.RewardsServer

@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApplication::class, qualifiers = "w360dp-h3000dp")
class HostApiTest {

    private fun host(): Activity = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()

    private fun open(url: String): Activity? {
        val host = host()
        val link = DoshDeepLink.from(url) ?: return null
        PoweredByDosh.getInstance()!!.handleDeepLink(host, link)
        return Host.start(shadowOf(host).nextStartedActivity)
    }

    @Test fun x0() = explore("poweredbydosh://brand/b-harbor")
    @Test fun x1() = explore("poweredbydosh://educational_alert/how-it-works")
    @Test fun x2() = explore("poweredbydosh://search?term=Lumen")
    @Test fun x3() = explore("poweredbydosh://offers/Food")
    @Test fun x4() = explore("poweredbydosh://collection/bonuses")
    @Test fun x5() = explore("poweredbydosh://cards")
    @Test fun x6() = explore("poweredbydosh://offers")

    private fun explore(url: String) {
        org.robolectric.shadows.ShadowLog.stream = System.out
        dosh.core.log.DoshLogger.defaultLoggingEnabled = true
        try {
            val screen = open(url)!!
            Host.settle(6000)
            println("EXPLORE $url -> ${Host.texts(screen.window.decorView)}")
            println("EXPLORE frags " + (screen as androidx.fragment.app.FragmentActivity).supportFragmentManager.fragments.map { f -> f.javaClass.simpleName + f.childFragmentManager.fragments.map { it.javaClass.simpleName + it.childFragmentManager.fragments.map { it.javaClass.simpleName } } })
        } catch (e: Throwable) {
            println("EXPLORE $url FAILED"); e.printStackTrace(System.out)
        }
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

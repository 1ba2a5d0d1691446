package com.solsaren.poweredby.cardlinking

import android.app.Activity
import android.widget.EditText
import com.solsaren.poweredby.PoweredByDosh
import com.solsaren.poweredby.R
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
@Config(application = ExampleApplication::class, qualifiers = "w360dp-h3000dp")
class CardLinkingTest {

    private fun open(link: String): Activity {
        val host = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
        PoweredByDosh.getInstance()!!.handleDeepLink(host, DoshDeepLink.from(link)!!)
        return Host.start(shadowOf(host).nextStartedActivity)
    }

    private fun dump(a: Activity, tag: String) = println("== $tag: " + Host.texts(a.window.decorView))

    @Test
    fun explore() {
        val screen = open("poweredbydosh://cards")
        Host.settle(3000)
        dump(screen, "cards")
        screen.findViewById<android.view.View>(R.id.connectCreditCardCell).performClick()
        Host.settle(3000)
        dump(screen, "form")
        val root = screen.window.decorView
        fun field(id: Int) = root.findViewById<EditText>(id)
        field(R.id.cardNumberField).setText("4111111111111111"); Host.settle(1000); dump(screen, "num")
        field(R.id.expirationDateField).setText("12/30"); Host.settle(1000); dump(screen, "exp")
        field(R.id.cvvField).setText("123"); Host.settle(1000); dump(screen, "cvv")
        field(R.id.zipCodeField).setText("94107"); Host.settle(1000); dump(screen, "zip")
        root.findViewById<android.view.View>(R.id.lockedAddCardButton).performClick()
        Host.settle(5000)
        dump(screen, "submitted")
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

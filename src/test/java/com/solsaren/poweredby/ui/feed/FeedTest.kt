package com.solsaren.poweredby.ui.feed

import androidx.recyclerview.widget.RecyclerView
import com.solsaren.poweredby.R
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
class FeedTest {

    @Test
    fun explore() {
        val t0 = System.currentTimeMillis()
        val screen = Host.showRewards()
        println("DBG started " + (System.currentTimeMillis() - t0))
        Host.settle { Host.texts(screen.window.decorView).contains("All offers") }
        println("DBG shown " + (System.currentTimeMillis() - t0))
        println("DBG texts " + Host.texts(screen.window.decorView))
        val list = screen.findViewById<RecyclerView>(R.id.endlessRecyclerView)
        Host.settle(10_000) {
            list.scrollToPosition(list.adapter!!.itemCount - 1)
            Host.texts(screen.window.decorView).contains("QuickFuel")
        }
        println("DBG after scroll " + (System.currentTimeMillis() - t0) + " " + Host.texts(screen.window.decorView))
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

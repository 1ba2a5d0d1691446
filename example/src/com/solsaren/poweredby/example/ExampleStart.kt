package com.solsaren.poweredby.example

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.recyclerview.widget.RecyclerView
import com.solsaren.poweredby.testing.Host
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.server.RewardsServer
import java.io.File

/**
 * The start: the replacement server and the example host under Robolectric. Presses "Show rewards",
 * prints the text of the screen that opens and saves a PNG of it to target/start.png.
 * `-Dlanding=account` opens the account summary first.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApplication::class, qualifiers = "w360dp-h760dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ExampleStart {

    @Test
    fun start() {
        val screen = Host.showRewards(System.getProperty("landing"))
        val root = screen.window.decorView
        Host.settle { Host.views(root).any { it is RecyclerView && it.isShown && it.childCount > 0 } }
        Host.settle(1_000)
        println("${screen.javaClass.simpleName}:")
        Host.texts(root).forEach { println("  $it") }
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888).also { root.draw(Canvas(it)) }
        File("target/start.png").apply { parentFile.mkdirs() }.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved target/start.png")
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

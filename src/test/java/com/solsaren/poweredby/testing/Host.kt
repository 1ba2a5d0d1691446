package com.solsaren.poweredby.testing

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.solsaren.poweredby.example.ExampleActivity
import com.solsaren.poweredby.example.ExampleApplication
import dosh.core.SDKUrlFactory
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.server.RewardsServer
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/**
 * The example host's start for tests (with `@Config(application = ExampleApplication::class)`):
 * the replacement server, the "Show rewards" press, running until settled, views by text.
 */
object Host {

    /** Starts the replacement server on a free loopback port and points the library at it; call in `@BeforeClass`. */
    fun startServer(): RewardsServer =
        RewardsServer().start().also { System.setProperty(SDKUrlFactory.SERVER_URL_PROPERTY, it.url) }

    /** Builds ExampleActivity, presses "Show rewards" and starts the activity it asked for ([landing] = "account": the account summary). */
    fun showRewards(landing: String? = null): Activity {
        val intent = Intent(RuntimeEnvironment.getApplication(), ExampleActivity::class.java).putExtra(ExampleActivity.LANDING, landing)
        val host = Robolectric.buildActivity(ExampleActivity::class.java, intent).setup().get()
        findByText(host.window.decorView, ExampleActivity.SHOW_REWARDS)!!.performClick()
        return start(shadowOf(host.application).nextStartedActivity)
    }

    /** A user who has seen the boost education, which the main feed opens once over itself. */
    fun seenBoostEducation() {
        RuntimeEnvironment.getApplication().getSharedPreferences("dosh_global_preferences", Context.MODE_PRIVATE)
            .edit().putBoolean("user_has_seen_boost_education", true).commit()
    }

    /** Creates, starts and shows the activity [intent] asks for. */
    fun start(intent: Intent): Activity = controller(intent).get()

    /** As [start], keeping the controller, which can recreate the activity as on a rotation. */
    fun controller(intent: Intent): ActivityController<out Activity> =
        Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup()

    /** Runs the main looper while background work goes on, until [done] holds or [timeoutMs] passes; returns [done]. */
    fun settle(timeoutMs: Long = 15_000, done: () -> Boolean = { false }): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return true
            Thread.sleep(20)
        }
        return done()
    }

    fun views(root: View): List<View> =
        listOf(root) + ((root as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

    /** The texts of the visible TextViews under [root], in view order. */
    fun texts(root: View): List<String> =
        views(root).filterIsInstance<TextView>().filter { it.isShown && !it.text.isNullOrBlank() }.map { it.text.toString() }

    /** POSTs [body] to the replacement server: as a partner's backend, or with [token] as the library does. */
    fun post(server: RewardsServer, path: String, body: String = "", token: String? = null): JsonObject =
        (URL(server.url + path).openConnection() as HttpURLConnection).run {
            requestMethod = "POST"
            doOutput = true
            token?.let { setRequestProperty("Authorization", "Bearer $it") }
            outputStream.use { it.write(body.toByteArray()) }
            try { JsonParser.parseString(inputStream.use { String(it.readBytes()) }).asJsonObject } finally { disconnect() }
        }

    /** A session token for [user] from the replacement server, as a partner's backend gets it. */
    fun token(server: RewardsServer, user: String = ExampleApplication.USER_ID): String =
        post(server, "/partner/session-token?user=$user")["token"].asString

    /** Runs [operation] with [variables] (JSON) on the replacement server as [user]; the whole reply. */
    fun graphql(server: RewardsServer, operation: String, variables: String = "{}", user: String = ExampleApplication.USER_ID): JsonObject =
        post(server, "/graphql", """{"operationName":"$operation","variables":$variables}""", token(server, user))

    fun findByText(root: View, text: String): View? =
        views(root).filterIsInstance<TextView>().firstOrNull { it.isShown && it.text.toString() == text }
}

package com.solsaren.poweredby.example

import android.app.Application
import com.solsaren.poweredby.PoweredByDosh
import dosh.core.SDKUrlFactory
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread

/**
 * The partner app: initializes the library with its app id and authorizes its signed-in user with
 * session tokens from its backend (here the replacement server, which also plays the partner's
 * backend).
 */
class ExampleApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        PoweredByDosh.initialize(APP_ID, this).authorize { callback ->
            thread { callback(fetchSessionToken()) }
        }
    }

    /** Asks the backend for a session token of [USER_ID]; null when it can't be had. */
    private fun fetchSessionToken(): String? = try {
        val connection = URL("${System.getProperty(SDKUrlFactory.SERVER_URL_PROPERTY)}/partner/session-token?user=$USER_ID")
            .openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.inputStream.use { JSONObject(it.reader().readText()).getString("token") }
    } catch (e: Exception) {
        null
    }

    companion object {
        const val APP_ID = "example-app"
        const val USER_ID = "example-user"
    }
}

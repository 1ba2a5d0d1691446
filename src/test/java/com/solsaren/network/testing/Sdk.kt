package com.solsaren.network.testing

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.solsaren.poweredby.PoweredByDosh
import com.solsaren.poweredby.SessionTokenCreator
import com.solsaren.poweredby.testing.Host
import dosh.core.SDKUrlFactory
import org.robolectric.RuntimeEnvironment
import stubs.server.RewardsServer
import java.net.HttpURLConnection
import java.net.URL

/**
 * The library as a partner app starts it: PoweredByDosh.initialize pointed at [server], with the graph's parts
 * (store, repository, analytics) taken from the dependencies it built.
 */
class Sdk(val server: RewardsServer) {
    init {
        System.setProperty(SDKUrlFactory.SERVER_URL_PROPERTY, server.url)
    }

    val poweredByDosh = PoweredByDosh.initialize("test-app", RuntimeEnvironment.getApplication())
    private val dependencies = poweredByDosh.dependencies
    val store = dependencies.store
    val repository = dependencies.repository
    val caeProvider = dependencies.caeProvider
    val caeImpressionsTracker = dependencies.caeImpressionsTracker

    fun authorize(creator: SessionTokenCreator) = poweredByDosh.authorize(creator)

    /** A token creator as a partner app has it: asks the partner backend (the server) for the user's token. */
    fun tokenCreator(user: String = "user-1", ttlSeconds: Long = 3600, asked: MutableList<String>? = null): ((String?) -> Unit) -> Unit = { callback ->
        Thread { callback(issueToken(user, ttlSeconds).also { asked?.add(it) }) }.start()
    }

    fun issueToken(user: String, ttlSeconds: Long): String =
        post("/partner/session-token?user=$user&ttl=$ttlSeconds").asJsonObject["token"].asString

    /** The analytics events the server recorded. */
    fun events(): List<JsonObject> = (get("/cae/events") as JsonArray).map { it.asJsonObject }

    private fun post(path: String) = request(path, "POST")

    private fun get(path: String) = request(path, "GET")

    private fun request(path: String, method: String) = (URL(server.url + path).openConnection() as HttpURLConnection).run {
        requestMethod = method
        try { JsonParser.parseString(inputStream.use { String(it.readBytes()) }) } finally { disconnect() }
    }
}

/*
 * Posts one GraphQL operation as JSON to the endpoint's URL over its client, blocking the calling
 * thread. The request is tagged with the operation name, so interceptors that read the String tag
 * can identify it. A reply that is not JSON becomes an IOException, and the first entry of errors
 * decides which exception is thrown.
 */
package com.solsaren.network.apollo

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import dosh.cae.CAEAnalyticsService
import dosh.core.exceptions.NotAuthorizedException
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.greenrobot.eventbus.EventBus
import java.io.IOException

/**
 * Sends one GraphQL operation (its name and variables) and returns the operation's field of `data`.
 * An error reply throws: the unauthorized one as [NotAuthorizedException], also posted on the bus.
 */
class ApolloUtility(
    private val apolloEndpoint: ApolloEndpoint,
    private val caeAnalyticsService: CAEAnalyticsService,
    private val eventBus: EventBus
) {
    private val gson = Gson()

    fun execute(operationName: String, variables: Map<String, Any?>): JsonElement? {
        val body = JsonObject().apply {
            addProperty("operationName", operationName)
            add("variables", gson.toJsonTree(variables))
        }
        val request = Request.Builder()
            .url(apolloEndpoint.url)
            .tag(String::class.java, operationName)
            .header("X-Partner-Type", apolloEndpoint.partnerType.name)
            .post(body.toString().toRequestBody("application/json".toMediaType()))
            .build()
        // use closes the response whether parsing succeeds or throws.
        val reply = apolloEndpoint.client.newCall(request).execute().use { response ->
            val text = response.body?.string().orEmpty()
            try {
                JsonParser.parseString(text).asJsonObject
            } catch (e: Exception) {
                // A non-JSON body, such as an HTML error page, is reported only by its HTTP status
                // code.
                throw IOException("HTTP ${response.code} for $operationName")
            }
        }
        // Only the first error is examined; an empty errors array falls through to reading data.
        reply.getAsJsonArray("errors")?.firstOrNull()?.asJsonObject?.let { error ->
            if (error.getAsJsonObject("extensions")?.get("code")?.asString == "UNAUTHORIZED") {
                throw NotAuthorizedException().also { eventBus.post(it) }
            }
            // A missing message yields an Exception whose message is null.
            throw Exception(error.get("message")?.asString)
        }
        return reply.getAsJsonObject("data")?.get(operationName)
    }
}

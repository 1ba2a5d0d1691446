/*
 * Rebuilds every outgoing request with fixed SDK headers plus the session credentials that were
 * last set; header replaces any existing value of the same name. Credentials are swapped from
 * other threads, so the field is volatile and each request reads one whole snapshot.
 */
package com.solsaren.network.authentication

import com.solsaren.network.SessionCredentials
import dosh.cae.CAEAnalyticsService
import dosh.core.GoogleAdIdRetriever
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the SDK colour, the advertising id, the client capabilities and the session credentials to
 * every request.
 */
class PoweredByAuthInterceptor(
    private val primaryColorHex: String,
    private val googleAdIdRetriever: GoogleAdIdRetriever,
    private val clientCapabilities: Set<String>,
    private val caeAnalyticsService: CAEAnalyticsService
) : Interceptor {

    @Volatile
    private var credentials: SessionCredentials? = null

    fun setCredentialsInHeader(credentials: SessionCredentials) {
        this.credentials = credentials
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        // An empty capabilities set still sends the header, with an empty value.
        val builder = chain.request().newBuilder()
            .header("X-SDK-Color", primaryColorHex)
            .header("X-Client-Capabilities", clientCapabilities.joinToString(","))
        googleAdIdRetriever.id?.let { builder.header("X-Advertising-Id", it) }
        // Before the first setCredentialsInHeader no credential headers are sent, and each null
        // field is simply left out rather than sent empty.
        credentials?.let { credentials ->
            credentials.appId?.let { builder.header("X-App-Id", it) }
            credentials.deviceId?.let { builder.header("X-Device-Id", it) }
            credentials.sessionToken?.let { builder.header("Authorization", "Bearer $it") }
        }
        return chain.proceed(builder.build())
    }
}

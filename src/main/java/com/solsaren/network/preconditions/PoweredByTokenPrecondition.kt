package com.solsaren.network.preconditions

import android.os.Handler
import android.os.Looper
import com.solsaren.network.PoweredBySessionProvider
import com.solsaren.network.Token
import com.solsaren.network.authentication.PoweredByAuthInterceptor
import dosh.cae.CAEAnalyticsService
import dosh.core.log.DoshLogger
import java.util.concurrent.ConcurrentHashMap

/**
 * Asks the host's token creator for a session token when none is stored or it expired. Each
 * resolution ends, on the main thread, by calling and removing every waiting `finished` entry.
 */
class PoweredByTokenPrecondition(
    private val sessionProvider: PoweredBySessionProvider,
    val interceptor: PoweredByAuthInterceptor,
    private val caeAnalyticsService: CAEAnalyticsService
) {
    /** A new creator is asked even while the previous one has not answered. */
    var sessionTokenFetcher: (((String?) -> Unit) -> Unit)? = null
        set(value) {
            field = value
            fetching = false
        }
    val finished: MutableMap<Int, () -> Unit> = ConcurrentHashMap()
    private val mainHandler = Handler(Looper.getMainLooper())
    private var fetching = false

    fun isResolved() = sessionProvider.token?.tokenState is Token.TokenState.ValidToken

    fun resolvePrecondition(id: Int) {
        mainHandler.post {
            val fetcher = sessionTokenFetcher
            when {
                fetching -> Unit
                fetcher == null -> {
                    DoshLogger.e("No session token creator: call PoweredByDosh.authorize")
                    finish()
                }
                else -> {
                    fetching = true
                    fetcher { value -> mainHandler.post { onToken(value) } }
                }
            }
        }
    }

    private fun onToken(value: String?) {
        fetching = false
        sessionProvider.token = Token(value)
        interceptor.setCredentialsInHeader(sessionProvider.getSessionCredentials())
        finish()
    }

    private fun finish() = finished.keys.toList().forEach { finished.remove(it)?.invoke() }
}

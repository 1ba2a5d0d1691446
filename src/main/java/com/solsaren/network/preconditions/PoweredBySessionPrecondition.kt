package com.solsaren.network.preconditions

import android.os.Handler
import android.os.Looper
import com.solsaren.network.PoweredBySessionProvider
import com.solsaren.network.authentication.PoweredByAuthInterceptor
import dosh.core.redux.appstate.UserConfiguration

/**
 * Makes sure the user configuration was fetched for the current session token before an
 * authenticated request, and reports each outcome through the callbacks on the main thread.
 */
class PoweredBySessionPrecondition(
    private val sessionProvider: PoweredBySessionProvider,
    private val authInterceptor: PoweredByAuthInterceptor,
    private val onSuccess: (UserConfiguration) -> Unit,
    private val onError: () -> Unit
) {
    private val mainHandler = Handler(Looper.getMainLooper())
    private var resolvedToken: String? = null
    private var configuration: UserConfiguration? = null

    /**
     * Runs on a worker thread. Fetches the configuration when it is not known for the current token
     * (or always when [force]) and returns it; a failure is reported and rethrown.
     */
    @Synchronized
    fun resolve(force: Boolean, fetch: () -> UserConfiguration): UserConfiguration {
        val token = sessionProvider.token?.value
        configuration?.takeIf { !force && token != null && token == resolvedToken }?.let { return it }
        authInterceptor.setCredentialsInHeader(sessionProvider.getSessionCredentials())
        return try {
            fetch().also {
                resolvedToken = token
                configuration = it
                mainHandler.post { onSuccess(it) }
            }
        } catch (e: Exception) {
            fail()
            throw e
        }
    }

    /** The session is not (or no longer) valid. */
    @Synchronized
    fun fail() {
        resolvedToken = null
        configuration = null
        mainHandler.post { onError() }
    }
}

package com.solsaren.network

import com.solsaren.network.authentication.TokenUpdateListener

/**
 * What the requests send to identify the app, the device and the user's session.
 */
data class SessionCredentials(val appId: String?, val deviceId: String?, val sessionToken: String?)

/**
 * Holds the current session: app id, device id and the token the host handed over.
 */
class PoweredBySessionProvider {
    private var appId: String? = null
    private var deviceId: String? = null
    private var tokenUpdateListener: TokenUpdateListener? = null

    /** Storing a token tells the listener about it. */
    @Volatile
    var token: Token? = null
        set(value) {
            field = value
            value?.let { tokenUpdateListener?.tokenUpdated(it) }
        }

    fun setAppId(appId: String) {
        this.appId = appId
    }

    fun setDeviceId(deviceId: String) {
        this.deviceId = deviceId
    }

    fun setTokenUpdateListener(listener: TokenUpdateListener?) {
        tokenUpdateListener = listener
    }

    fun clearSession() {
        token = null
    }

    fun getSessionCredentials() = SessionCredentials(appId, deviceId, token?.value)
}

package com.solsaren.network

import android.util.Base64
import org.json.JSONObject

/**
 * One session token (a JWT) handed over by the host. Its state is read anew each time, so a stored
 * token becomes expired once its `exp` claim passes.
 */
class Token(val value: String?) {

    val tokenState: TokenState?
        get() {
            if (value.isNullOrEmpty()) return TokenState.NullOrEmptyToken
            val parts = value.split(".")
            if (parts.size != 3) return TokenState.MalformedToken
            val expiry = try {
                JSONObject(String(Base64.decode(parts[1], Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING))).optLong("exp", Long.MAX_VALUE / 1000)
            } catch (e: Exception) {
                return TokenState.MalformedToken
            }
            return if (expiry * 1000 <= System.currentTimeMillis()) TokenState.ExpiredToken else TokenState.ValidToken
        }

    sealed class TokenState {
        object ValidToken : TokenState()
        object ExpiredToken : TokenState()
        object MalformedToken : TokenState()
        object NullOrEmptyToken : TokenState()
    }
}

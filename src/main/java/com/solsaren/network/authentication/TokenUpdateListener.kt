/*
 * Receives each non-null token stored in the session provider.
 */
package com.solsaren.network.authentication

import com.solsaren.network.Token

interface TokenUpdateListener {
    fun tokenUpdated(token: Token)
}

/*
 * Sealed error type whose one case reports an expired auth token.
 */
package com.solsaren.poweredby.errors

sealed class PoweredByAuthenticationException : Throwable() {
    data class AuthTokenExpired(override val message: String) : PoweredByAuthenticationException()
}

/*
 * Countdown settings for BoostExpiration: auto-refresh on or off, and tick interval in
 * milliseconds.
 */
package com.solsaren.poweredby.ui.boost

data class BoostExpirationMode(val autoUpdate: Boolean = true,
                                        val updateInterval: Long = 60_000L)

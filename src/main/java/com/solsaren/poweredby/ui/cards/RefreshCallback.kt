package com.solsaren.poweredby.ui.cards

/**
 * Told by the cards tab whether its pull-to-refresh is running.
 */
interface RefreshCallback {
    fun updateIsRefreshing(isRefreshing: Boolean)
}

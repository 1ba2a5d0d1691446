package com.solsaren.poweredby.core.nav

import androidx.annotation.IdRes

/**
 * Interface definition for a callback to be invoked when the destination changes.
 */
interface DestinationChangedListener {
    /**
     * nextDestination is non-null only while a clear-up-to follow-up is pending.
     */
    fun onDestinationChanged(
        @IdRes id: Int,
        label: String?,
        nextDestination: Destination?
    )
}

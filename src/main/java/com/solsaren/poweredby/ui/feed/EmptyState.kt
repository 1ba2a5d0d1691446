package com.solsaren.poweredby.ui.feed

import androidx.annotation.StringRes
import com.solsaren.poweredby.R
import dosh.core.model.ActionButton

/**
 * What an empty feed shows: the server's title, description and action button, or, for the
 * location states, a message resource.
 */
data class EmptyState(
    val title: String? = null,
    val description: String? = null,
    val actionButton: ActionButton? = null,
    @StringRes val message: Int? = null
) {
    companion object {
        val NO_LOCATION = EmptyState(message = R.string.no_nearby_locations)
        val AUTHENTICATED_NO_LOCATION = EmptyState(message = R.string.dosh_allow_location_services)
    }
}

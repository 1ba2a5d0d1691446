/*
 * Nullable title, body, button text and button URL action for the empty state.
 */
package com.solsaren.poweredby.ui.widget

import dosh.core.model.UrlAction

data class EmptyState(
        val emptyTitleText: String?,
        val emptyBodyText: String?,
        val emptyButtonText: String?,
        val emptyButtonAction: UrlAction?
)

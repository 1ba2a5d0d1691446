/*
 * Holds the modal's text, an optional expiration, the offers to list and an optional selected
 * position.
 */
package com.solsaren.poweredby.ui.feed.viewholders.welcomeoffer.modal

import dosh.core.model.feed.WelcomeOfferDetails

import org.joda.time.DateTime

data class WelcomeOfferModalUiModel(
    val title: String,
    val description: String,
    val buttonText: String,
    val expiration: DateTime?,
    val offers: List<WelcomeOfferDetails>,
    val selectedPosition: Int?
)

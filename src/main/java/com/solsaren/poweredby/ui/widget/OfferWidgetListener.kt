/*
 * Receives the widget's user actions: activation starts, deep-link taps, error retries with an
 * optional Throwable, and empty-state button clicks.
 */
package com.solsaren.poweredby.ui.widget

import dosh.core.model.OfferItemActivationDetails
import dosh.core.model.UrlAction

interface OfferWidgetListener {
    fun onOfferActivationStarted(offerItemActivationDetails: OfferItemActivationDetails)
    fun onDeepLinkTriggered(urlAction: UrlAction)
    fun onTryAgainClicked(throwable: Throwable?)
    fun onEmptyStateButtonClick()
}

/*
 * Holds one widget state: the renderer picks loading first, then error, offers and empty, by
 * whichever field is non-null. The factory maps a successful response to either the offers or the
 * empty variant.
 */
package com.solsaren.poweredby.ui.widget

import dosh.core.model.OffersWidgetDetails

data class OffersWidgetUiModel(
  val offerState: OfferState? = null,
  val emptyState: EmptyState? = null,
  val errorState: ErrorState? = null,
  val isLoading: Boolean = false,
) {
  fun showOffers() = offerState != null
  fun showEmptyState() = emptyState != null
  fun showErrorState() = errorState != null

  companion object {
    /**
     * Returns null for null details or any other subtype, so callers must handle having no model.
     */
    fun fromSuccessOffersWidgetResponse(widgetDetails: OffersWidgetDetails?) = when (widgetDetails) {
      is OffersWidgetDetails.OffersWidget -> OffersWidgetUiModel(OfferState(widgetDetails.offerItems, widgetDetails.button?.title, widgetDetails.button?.action))

      is OffersWidgetDetails.OffersWidgetEmpty -> OffersWidgetUiModel(emptyState = EmptyState(widgetDetails.title, widgetDetails.description, widgetDetails.button?.title, widgetDetails.button?.action))

      else -> null
    }
  }
}

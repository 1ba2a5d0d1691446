/*
 * Drives the offers widget's views from an OffersWidgetUiModel by toggling three Layer groups
 * (offers, empty, error) and a loading view, so that one state shows at a time. adjustUiFor picks
 * the RecyclerView's layout manager and padding for a Style. A RecyclerView with no layout manager
 * lays out no items, so adjustUiFor must run before offers can appear. render then chooses a state
 * by priority and binds its texts and click listeners. Button clicks are reported to
 * OfferWidgetListener, and a retry switches the widget straight to loading.
 */
package com.solsaren.poweredby.ui.widget

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.helper.widget.Layer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dosh.core.model.OffersWidgetItem

internal class OffersWidgetRenderer(
  private val offersAdapter: OffersWidgetAdapter,
  // offer state
  private val offersLoadingView: View,
  private val offersRecyclerView: RecyclerView,
  private val offersButton: Button,
  private val offersLayer: Layer,
  // empty state
  private val emptyTitleTextView: TextView,
  private val emptyBodyTextView: TextView,
  private val emptyButton: TextView,
  private val emptyLayer: Layer,
  // error state
  private val errorLogoImageView: ImageView,
  private val errorTitleTextView: TextView,
  private val errorBodyTextView: TextView,
  private val errorButton: TextView,
  private val errorLayer: Layer,
  private val offerWidgetListener: OfferWidgetListener,
) {

  private val context = offersLoadingView.context

  init {
    // This cap of 20 pooled views applies only if the adapter reports this hash as its view type.
    offersRecyclerView.recycledViewPool.setMaxRecycledViews(OffersWidgetItem::class.java.hashCode(), 20)
    offersRecyclerView.adapter = offersAdapter
  }

  /**
   * Padding changes persist across calls and are never restored. HorizontalList keeps the current
   * padding, VerticalList clears all sides, and Grid clears only the top, so calling VerticalList
   * and then Grid leaves zero padding.
   */
  fun adjustUiFor(style: Style, widgetViewBounds: WidgetViewBounds) {
    val layoutManager = when (style) {
      Style.HorizontalList -> {
        LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
      }
      Style.VerticalList -> {
        offersRecyclerView.setPadding(0, 0, 0, 0)
        LinearLayoutManager(context)
      }
      Style.Grid -> {
        offersRecyclerView.setPadding(
          offersRecyclerView.paddingLeft,
          0,
          offersRecyclerView.paddingRight,
          offersRecyclerView.paddingBottom,
        )
        // GridLayoutManager throws if maxColumns is below 1.
        GridLayoutManager(context, widgetViewBounds.activationCardViewBounds.maxColumns)
      }
    }

    offersRecyclerView.layoutManager = layoutManager
  }

  fun render(uiModel: OffersWidgetUiModel) {
    // Priority order is loading, then error, then offers, then empty. A model with every state
    // null and isLoading false matches no branch, so the views keep whatever the last render left.
    when {
      uiModel.isLoading -> {
        showLoading()
      }

      uiModel.showErrorState() -> {
        errorLayer.visibility = View.VISIBLE
        emptyLayer.visibility = View.GONE
        offersLayer.visibility = View.GONE

        // Use the provided error text if it exists, otherwise hide the view or fall back to a default
        uiModel.errorState?.errorTitleText?.let {
          errorTitleTextView.visibility = View.VISIBLE
          errorTitleTextView.text = it
        } ?: run { errorTitleTextView.visibility = View.GONE }

        uiModel.errorState?.errorBodyText?.let {
          errorBodyTextView.visibility = View.VISIBLE
          errorBodyTextView.text = it
        } ?: run { errorBodyTextView.visibility = View.GONE }

        uiModel.errorState?.errorButtonText?.let { errorButton.text = it } ?: run { errorButton.text = "Try again" }

        offersLoadingView.visibility = View.GONE
        // The empty-state branch sets this logo INVISIBLE, so it is restored here.
        errorLogoImageView.visibility = View.VISIBLE

        // Each render replaces the previous listener. The click reports the throwable from this
        // model and shows loading at once, without waiting for a new model.
        errorButton.setOnClickListener {
          offerWidgetListener.onTryAgainClicked(uiModel.errorState?.throwable)
          showLoading()
        }
      }

      uiModel.showOffers() -> {
        emptyLayer.visibility = View.GONE
        offersLayer.visibility = View.VISIBLE
        errorLayer.visibility = View.GONE

        // offerState is non-null in this branch because showOffers checked it. The safe calls are
        // needed only because that check sits inside a function, which blocks a smart cast.
        offersAdapter.update(uiModel.offerState?.offerItems)

        offersButton.text = uiModel.offerState?.offersButtonText
        offersLoadingView.visibility = View.GONE

        // The listener is cleared when no action is present, so an action from an earlier render
        // cannot fire.
        uiModel.offerState?.offersButtonAction?.let { safeUrlAction ->
          offersButton.setOnClickListener { offerWidgetListener.onDeepLinkTriggered(safeUrlAction) }
        } ?: run { offersButton.setOnClickListener(null) }
      }

      uiModel.showEmptyState() -> {
        offersLayer.visibility = View.GONE
        emptyLayer.visibility = View.VISIBLE
        errorLayer.visibility = View.GONE
        errorLogoImageView.visibility = View.INVISIBLE

        emptyTitleTextView.text = uiModel.emptyState?.emptyTitleText
        emptyBodyTextView.text = uiModel.emptyState?.emptyBodyText
        emptyButton.text = uiModel.emptyState?.emptyButtonText
        offersLoadingView.visibility = View.GONE

        emptyButton.setOnClickListener { offerWidgetListener.onEmptyStateButtonClick() }
      }
    }
  }

  /**
   * Only visibility changes here; texts and click listeners stay bound from the last render.
   */
  private fun showLoading() {
    errorLayer.visibility = View.GONE
    emptyLayer.visibility = View.GONE
    offersLayer.visibility = View.GONE
    offersLoadingView.visibility = View.VISIBLE
  }
}

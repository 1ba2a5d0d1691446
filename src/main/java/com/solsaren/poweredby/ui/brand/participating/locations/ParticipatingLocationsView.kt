/*
 * Shows a list of participating locations or, when that list is empty, an empty state with a title
 * and message from the UI model, and shows or hides a load-more button. The layout is inflated
 * once at construction, and the empty-state image and the button's click listener are set up at
 * the same time. After that, bind can be called many times; each call switches visibility between
 * the empty state and the grouped locations view. The click listener reads the stored callback
 * only when a click happens, so onLoadMore works whether it is called before or after binding.
 */
package com.solsaren.poweredby.ui.brand.participating.locations

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.common.GroupedLocationsView
import com.solsaren.poweredby.ui.common.extensions.gone
import com.solsaren.poweredby.ui.common.extensions.visible
import com.solsaren.poweredby.ui.events.DialPhone

class ParticipatingLocationsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /**
     * Stays null until onLoadMore is called, so clicks on the load-more button do nothing before
     * then.
     */
    private var onLoadMoreCallback: (() -> Unit)? = null

    init {
        inflate(context, R.layout.dosh_participating_locations, this)
        setupEmptyState()
        setupLoadMoreButton()
    }

    /**
     * Returns the count reported by the grouped locations view, or 0 when there are no locations
     * or that view is missing from the layout.
     */
    fun bind(uiModel: ParticipatingLocationsUiModel, callback: (Int, DialPhone) -> Unit): Int {
        val totalDisplayed: Int

        if (uiModel.locationsInfo.isEmpty()) {
            this.findViewById<View>(R.id.emptyState)?.visible()
            // The empty status message is split into title and message, and each goes to its own
            // text view.
            val (title, message) = uiModel.emptyStatusMessage
            this.findViewById<TextView>(R.id.emptyStateTitle).setText(title)
            this.findViewById<TextView>(R.id.emptyStateMessage).setText(message)
            this.findViewById<GroupedLocationsView>(R.id.locations)?.gone()
            totalDisplayed = 0
        } else {
            this.findViewById<View>(R.id.emptyState)?.gone()
            this.findViewById<GroupedLocationsView>(R.id.locations)?.visible()

            // The elvis falls back to 0 only when the locations view is not found.
            totalDisplayed = this.findViewById<GroupedLocationsView>(R.id.locations)?.bind(
                locationsInfo = uiModel.locationsInfo,
                callback = callback,
                instantOffersIconFeatureAllowed = uiModel.instantOffersIconFeatureAllowed,
                isAuthenticated = uiModel.isAuthenticated,
                showSupportedCards = uiModel.showSupportedCards
            ) ?: 0
        }

        // The button's visibility depends only on this flag, so it can show even while the empty
        // state is visible.
        if (uiModel.loadMoreButtonEnabled) {
            this.findViewById<TextView>(R.id.loadMoreButton)?.visible()
        } else {
            this.findViewById<TextView>(R.id.loadMoreButton)?.gone()
        }

        return totalDisplayed
    }

    /**
     * A later call replaces the earlier callback; the listener set up in init always calls the
     * latest one.
     */
    fun onLoadMore(callback: () -> Unit) {
        onLoadMoreCallback = callback
    }

    private fun setupEmptyState() {
        this.findViewById<ImageView>(R.id.emptyStateImage).setImageResource(R.drawable.alert_server_error)
    }

    private fun setupLoadMoreButton() {
        this.findViewById<TextView>(R.id.loadMoreButton)?.setOnClickListener {
            onLoadMoreCallback?.invoke()
        }
    }
}

/*
 * Binds one featured feed item into a reusable row: titles, logo, banner background, tap handling,
 * one of three detail layouts, an optional icon action button and an optional overlay pill. bind()
 * calls each helper in a fixed order, and each helper both shows and hides its own views, so a
 * reused row keeps nothing from the item it showed before. The details step chooses between a
 * callout button, plain cash-back text and the boost toggle. The locked flag is applied last, so
 * it overrides the toggle's visibility. Taps go to the adapter listener with the item's action
 * and, except for the icon action button, its analytics.
 */
package com.solsaren.poweredby.ui.feed.viewholders.featured

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.solsaren.poweredby.R
import com.solsaren.poweredby.core.extensions.setScaleMode
import com.solsaren.poweredby.ui.boost.BoostToggle
import com.solsaren.poweredby.ui.common.extensions.applyCashBackLabel
import com.solsaren.poweredby.ui.common.extensions.applyCashBackRepresentableDetails
import com.solsaren.poweredby.ui.common.extensions.gone
import com.solsaren.poweredby.ui.common.extensions.setScaleMode
import com.solsaren.poweredby.ui.common.extensions.visible
import com.solsaren.poweredby.ui.common.logo.LogoBitmapLoader

import dosh.core.SectionContentItem.ContentFeedItemFeatured
import dosh.core.model.IconActionButton
import dosh.core.model.Image
import dosh.core.model.UrlAction
import dosh.core.model.feed.Analytic
import dosh.core.model.feed.ContentFeedItemFeaturedDetails
import dosh.core.model.feed.ContentFeedItemFeaturedDetails.Callout
import dosh.core.model.feed.ContentFeedItemFeaturedDetails.CashBack
import dosh.core.model.feed.ContentFeedItemOverlayPill
import dosh.core.model.feed.FeedItemFeaturedBackground
import dosh.core.ui.common.adapter.GenericViewHolder

/**
 * Each view is looked up once by id at construction. The ids come from the layout that create()
 * inflates.
 */
class FeaturedItemCalloutViewHolder(itemView: View) :
    GenericViewHolder<FeaturedItemWrapper.Item, FeaturedItemAdapter.Listener>(itemView) {

    private val banner: ImageView = itemView.findViewById(R.id.banner)
    private val offerLogo: ImageView = itemView.findViewById(R.id.offerLogo)
    private val calloutPreface: TextView = itemView.findViewById(R.id.calloutPreface)
    private val calloutTitle: TextView = itemView.findViewById(R.id.calloutTitle)
    private val calloutButton: TextView = itemView.findViewById(R.id.calloutButton)
    private val calloutSubtitle: TextView = itemView.findViewById(R.id.calloutSubtitle)
    private val offerTitle: TextView = itemView.findViewById(R.id.offerTitle)
    private val offerSubtitle: TextView = itemView.findViewById(R.id.offerSubtitle)
    private val lockedView: TextView = itemView.findViewById(R.id.lockedView)
    private val iconActionButtonContainer: ConstraintLayout = itemView.findViewById(R.id.iconActionButtonContainer)
    private val iconActionButtonIcon: ImageView = itemView.findViewById(R.id.iconActionButtonIcon)
    private val iconActionButtonText: TextView = itemView.findViewById(R.id.iconActionButtonText)
    private val pillContainer: LinearLayout = itemView.findViewById(R.id.pillContainer)
    private val pillIcon: ImageView = itemView.findViewById(R.id.pillIcon)
    private val pillTitle: TextView = itemView.findViewById(R.id.pillTitle)
    private val boostToggle: BoostToggle = itemView.findViewById(R.id.boostToggle)

    /**
     * Runs once per holder, before any bind, so every later bindAsCashBack or bindAsBoostable call
     * uses the light theme, right-aligned cash back and the 40f final label size.
     */
    init {
        itemView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        boostToggle.updateFinalCashBackLabelTextSize = 40f
        boostToggle.displayMode = BoostToggle.DisplayMode(
            theme = BoostToggle.Theme.LIGHT,
            cashBackAlignment = BoostToggle.CashBackAlignment.RIGHT,
        )
    }

    override fun bind(wrapperItem: FeaturedItemWrapper.Item, listener: FeaturedItemAdapter.Listener) {
        super.bind(wrapperItem, listener)
        val item = wrapperItem.item
        offerTitle.text = item.title
        offerSubtitle.text = item.subtitle

        loadLogo(item.icon)
        loadBackground(item.background)
        handleItemClick(item.action, item.analytics, listener)
        handleDetails(item.details, item.analytics, item, listener)
        bindIconActionButton(item.iconActionButton, listener)
        bindPill(item.pill)

        // Locked rows show lockedView and hide the boost toggle whatever handleDetails chose.
        // Unlocked rows only hide lockedView and leave the toggle as handleDetails set it.
        if (wrapperItem.locked) {
            lockedView.visible()
            boostToggle.gone()
        } else {
            lockedView.gone()
        }
    }

    /**
     * Each call creates its own LogoBitmapLoader. A null icon hides the logo view instead of
     * leaving a previous item's logo.
     */
    private fun loadLogo(icon: Image?) {
        if (icon != null) {
            offerLogo.visible()
            LogoBitmapLoader().loadLogoBitmap(offerLogo, icon.url)
        } else {
            offerLogo.gone()
        }
    }

    /**
     * Clearing the listener when there is no action matters on a reused row. Without it, a tap
     * would still fire the previous item's action.
     */
    private fun handleItemClick(action: UrlAction?, analytics: List<Analytic>, listener: FeaturedItemAdapter.Listener) {
        if (action != null) {
            itemView.setOnClickListener {
                listener.onClicked(action, analytics)
            }
        } else {
            itemView.setOnClickListener(null)
        }
    }

    private fun handleDetails(
        details: ContentFeedItemFeaturedDetails?,
        analytics: List<Analytic>,
        item: ContentFeedItemFeatured,
        listener: FeaturedItemAdapter.Listener
    ) {
        // For example, Callout shows the button and subtitle. CashBack with activation details
        // shows only the boost toggle. CashBack without them shows the title, the subtitle and
        // possibly the preface.
        when (details) {
            is Callout -> handleDetailsForCallout(details, analytics, listener)
            is CashBack -> handleDetailsForCashBack(details, item, listener)
            else -> {
                // No details: hide every detail view a recycled item may have shown.
                calloutButton.setOnClickListener(null)
                calloutButton.gone()
                calloutTitle.gone()
                calloutSubtitle.gone()
                calloutPreface.gone()
                boostToggle.gone()
            }
        }
    }

    private fun handleDetailsForCallout(
        details: Callout,
        analytics: List<Analytic>,
        listener: FeaturedItemAdapter.Listener
    ) {

        // Removes the start, top, end and bottom drawables that a previous bind may have put on
        // the button.
        calloutButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);

        // The button fires the callout's own action but reports the item's analytics list.
        calloutButton.setOnClickListener {
            listener.onClicked(details.button.action, analytics)
        }

        calloutButton.text = details.button.title
        calloutSubtitle.text = details.subtitle

        calloutButton.visible()
        calloutSubtitle.visible()
        calloutTitle.gone()
        calloutPreface.gone()
        boostToggle.gone()
    }

    /**
     * Whether activationDetails is present decides between the interactive boost toggle and static
     * cash-back text. In both branches the callout button is hidden at the end.
     */
    private fun handleDetailsForCashBack(
        details: CashBack,
        item: ContentFeedItemFeatured,
        listener: FeaturedItemAdapter.Listener
    ) {

        val activationDetails = details.activationDetails
        if (activationDetails != null) {
            calloutTitle.gone()
            calloutSubtitle.gone()
            calloutPreface.gone()
            boostToggle.visible()
            // An activated offer only displays its cash back. Otherwise the toggle is boostable,
            // and starting a boost hands the whole feed item, not an action, to listener.onBoost.
            if (activationDetails.activated) {
                boostToggle.bindAsCashBack(details)
            } else {
                boostToggle.bindAsBoostable(details, object : BoostToggle.BoostListener {
                    override fun onBoostStarted() {
                        listener.onBoost(item)
                    }
                })
            }
        } else {
            // Both text views are filled from the same cashBack value through shared extensions.
            calloutTitle.applyCashBackRepresentableDetails(details.cashBack)
            calloutSubtitle.applyCashBackLabel(details.cashBack)
            // The preface row appears only when cashBackPreface is non-null. Otherwise it is
            // hidden so a recycled preface is not shown.
            details.cashBackPreface?.let {
                calloutPreface.text = it
                calloutPreface.visible()
            } ?: calloutPreface.gone()
            calloutTitle.visible()
            calloutSubtitle.visible()
            boostToggle.gone()
        }
        calloutButton.gone()
    }

    /**
     * Only AsImage backgrounds load an image. Any other type, or null, cancels Glide's request for
     * the banner and clears its drawable so the old banner disappears. An exception while building
     * the request is logged and swallowed, leaving the banner as it was.
     */
    private fun loadBackground(background: FeedItemFeaturedBackground?) {
        if (background is FeedItemFeaturedBackground.AsImage) {
            try {
                val image = background.image
                Glide.with(banner)
                    .load(image.url)
                    .apply(RequestOptions().setScaleMode(image.scalingMode))
                    .into(banner)
            } catch (e: Exception) {
                Log.e("FeaturedItemCallout", Log.getStackTraceString(e))
            }

        } else {
            Glide.with(banner).clear(banner)
            banner.setImageDrawable(null)
        }
    }

    /**
     * A null button hides the whole container. When the button has no icon, only the icon view is
     * hidden and the title still shows. Unlike the other taps, this one passes null analytics.
     */
    private fun bindIconActionButton(button: IconActionButton?, listener: FeaturedItemAdapter.Listener) {
        if (button != null) {
            iconActionButtonContainer.visible()
            // Image
            button.icon?.run {
                iconActionButtonIcon.visible()
                // Clearing the drawable first stops the previous item's icon from showing while
                // Glide loads the new one.
                iconActionButtonIcon.setImageDrawable(null) // reset recycled
                Glide.with(iconActionButtonIcon)
                    .load(this.url)
                    .apply(RequestOptions().setScaleMode(this.scalingMode))
                    .into(iconActionButtonIcon)
            } ?: iconActionButtonIcon.gone()
            // Text
            iconActionButtonText.text = button.title
            // Button Click Action
            iconActionButtonContainer.setOnClickListener {
                listener.onClicked(button.action, null)
            }
        } else {
            iconActionButtonContainer.gone()
        }
    }

    private fun bindPill(pill: ContentFeedItemOverlayPill?) {
        // The pill is shown only when it has an icon or a title. For example, with a title and no
        // icon the container and text are visible and the icon view is hidden. Here the scale mode
        // is applied through the setScaleMode extension on the Glide request itself, not through
        // RequestOptions.
        if (pill != null && (pill.icon != null || pill.title != null)) {
            pillContainer.visible()
            pillTitle.text = pill.title
            pillIcon.setImageDrawable(null) // reset recycled
            pill.icon?.let {
                pillIcon.visible()
                Glide.with(pillIcon)
                    .load(it.url)
                    .setScaleMode(it.scalingMode)
                    .into(pillIcon)
            } ?: pillIcon.gone()
        } else {
            pillContainer.gone()
        }
    }

    companion object {
        /**
         * Inflates with attachToRoot set to false, so the parent's LayoutParams apply but
         * attaching the view is left to the RecyclerView.
         */
        fun create(layoutInflater: LayoutInflater, parent: ViewGroup): FeaturedItemCalloutViewHolder {
            val itemView = layoutInflater.inflate(R.layout.dosh_featured_offer_item, parent, false)
            return FeaturedItemCalloutViewHolder(itemView)
        }
    }
}

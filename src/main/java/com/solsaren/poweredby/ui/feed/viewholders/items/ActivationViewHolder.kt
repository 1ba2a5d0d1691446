/*
 * Fills an activation row in a feed section with a logo, a title, a description, a boost toggle
 * and an expiration pill, and reports one impression for that row. `bind` first runs the base bind
 * and sets up the row click. It then picks one of two states. An activated item shows the
 * cash-back toggle and the pill. An item that is not yet activated shows a tap label and a
 * boostable toggle; its callbacks forward the boost and then switch the row to the activated look.
 * After that, the locked check can hide the toggle and the description in either state.
 */
package com.solsaren.poweredby.ui.feed.viewholders.items

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.boost.BoostToggle
import com.solsaren.poweredby.ui.common.DoshLogoImageView
import com.solsaren.poweredby.ui.common.extensions.applyDescriptor
import com.solsaren.poweredby.ui.common.extensions.gone
import com.solsaren.poweredby.ui.common.extensions.invisible
import com.solsaren.poweredby.ui.common.extensions.visible
import com.solsaren.poweredby.ui.common.textviews.FormattedDateTimePillView
import com.solsaren.poweredby.ui.feed.FeedItemWrapper.SectionItem
import com.solsaren.poweredby.ui.feed.FeedListener
import com.solsaren.poweredby.ui.feed.ImpressionTrackingViewHolder
import dosh.cae.event.ImpressionMetadata
import dosh.core.SectionContentItem
import dosh.core.model.feed.Descriptor

class ActivationViewHolder(itemView: View) :
    ImpressionTrackingViewHolder<SectionItem.Activation, FeedListener>(itemView) {

    private val logo = itemView.findViewById<DoshLogoImageView>(R.id.logo)
    private val boostToggle = itemView.findViewById<BoostToggle>(R.id.boostToggle)
    private val brandName = itemView.findViewById<TextView>(R.id.brandName)
    private val descriptor = itemView.findViewById<TextView>(R.id.descriptor)
    private val lockedView = itemView.findViewById<TextView>(R.id.lockedView)
    private val tapToBoost = itemView.findViewById<TextView>(R.id.tapToBoost)
    private val formattedDateTimePillView =
        itemView.findViewById<FormattedDateTimePillView>(R.id.formattedDateTimePillView)

    companion object {
        fun create(layoutInflater: LayoutInflater, parent: ViewGroup) = ActivationViewHolder(
            layoutInflater.inflate(
                R.layout.dosh_feed_section_item_activation,
                parent,
                false
            )
        )
    }

    init {
        // Set once per holder so the toggle never draws its own label; this row uses its separate
        // `tapToBoost` text view instead.
        boostToggle.displayMode = BoostToggle.DisplayMode(showTapToBoostLabel = false)
    }

    override fun bind(wrapperItem: SectionItem.Activation, listener: FeedListener) {
        // Runs before the views are filled; `getVisibleImpressions` later reads the bound item
        // back through `lastWrapperItem`.
        super.bind(wrapperItem, listener)
        // Replaced on every bind, so a recycled row reports the action and analytics of the item
        // it now shows.
        itemView.setOnClickListener {
            listener.onFeedItemActionClicked(wrapperItem.item.action, wrapperItem.item.analytics)
        }

        val logoToLoad = wrapperItem.item.logo
        this.logo.loadLogo(logoToLoad.url, logoToLoad.scalingMode)

        if (wrapperItem.activated) {
            tapToBoost.invisible()
            boostToggle.bindAsCashBack(wrapperItem.item)
            updatePill(wrapperItem.item)
        } else {
            tapToBoost.visible()
            tapToBoost.setText(R.string.dosh_tap_to_boost)
            // A null `before` in the activation details means nothing is active yet, so the label
            // asks to activate; any non-null value asks to boost.
            tapToBoost.text =
                if (wrapperItem.item.offerItemActivationDetails.before == null) {
                    itemView.context.getString(R.string.dosh_tap_to_activate)
                } else {
                    itemView.context.getString(R.string.dosh_tap_to_boost)
                }
            // The anonymous listener captures this `wrapperItem`. The boost start forwards its
            // activation details. The animation end hides the label and binds the expiration pill,
            // giving the activated look without waiting for a new bind.
            boostToggle.bindAsBoostable(wrapperItem.item, object : BoostToggle.BoostListener {
                override fun onBoostStarted() {
                    listener.onBoost(wrapperItem.item.offerItemActivationDetails)
                }

                override fun onBoostAnimationFinished() {
                    tapToBoost.invisible()
                    updatePill(wrapperItem.item)
                }
            })
            // Rows that are not activated keep the pill hidden; `updatePill` rebinds it only after
            // the boost animation finishes.
            formattedDateTimePillView.gone()
        }

        brandName.text = wrapperItem.item.title
        // Checked after the activation branch, so a locked item hides the toggle even when that
        // branch has just bound it.
        if (wrapperItem.locked) {
            descriptor.gone()
            lockedView.visible()
            boostToggle.gone()
        } else {
            lockedView.gone()
            boostToggle.visible()
            // A null description passes null to `applyDescriptor` rather than wrapping an empty
            // value.
            descriptor.applyDescriptor(wrapperItem.item.description?.let { Descriptor.ContentFeedItemCardString(it) })
        }
    }

    /**
     * Shared by the activated path and the animation-finished callback, so both show the
     * expiration in the same feed format.
     */
    private fun updatePill(item: SectionContentItem.ContentFeedItemActivation) {
        formattedDateTimePillView.bindExpiration(
            item.expiration,
            FormattedDateTimePillView.ExpirationFormat.FEED
        )
    }

    /**
     * Returns one impression keyed by the item id, with the feed item view event and the item's
     * analytics. Returns null when no item has been bound.
     */
    override fun getVisibleImpressions(): List<ImpressionMetadata>? {
        val item = lastWrapperItem?.item ?: return null

        return listOf(
            ImpressionMetadata(
                item.id,
                CONTENT_FEED_ITEM_VIEW_EVENT_NAME,
                null,
                item.analytics
            )
        )
    }
}

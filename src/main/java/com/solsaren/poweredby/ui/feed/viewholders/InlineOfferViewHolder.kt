/*
 * Binds an inline offer feed item into a constraint-layout row with a title, a description, an
 * optional more-info link and an icon action button, and reports one impression for it. bind fills
 * in the text, then rewrites the root's constraints depending on whether the offer has more-info,
 * and routes link clicks and button deep links to the FeedListener. getVisibleImpressions builds
 * its metadata from lastWrapperItem rather than from a bind argument.
 */
package com.solsaren.poweredby.ui.feed.viewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat

import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.common.IconActionButtonView
import com.solsaren.poweredby.ui.feed.FeedItemWrapper
import com.solsaren.poweredby.ui.feed.FeedListener
import com.solsaren.poweredby.ui.feed.ImpressionTrackingViewHolder

import dosh.cae.event.ImpressionMetadata
import dosh.core.SectionContentItem

class InlineOfferViewHolder(itemView: View) :
    ImpressionTrackingViewHolder<FeedItemWrapper.InlineOffer, FeedListener>(itemView) {

    /**
     * Root whose constraint set applyLayoutChange clones and rewrites on every bind.
     */
    private val rootContainer: ConstraintLayout = itemView.findViewById(R.id.rootContainer)
    private val titleView: TextView = itemView.findViewById(R.id.title)
    private val descriptionView: TextView = itemView.findViewById(R.id.description)
    internal val moreInfoView: AppCompatTextView = itemView.findViewById(R.id.moreInfo)
    internal val iconActionButtonView: IconActionButtonView = itemView.findViewById(R.id.iconActionButton)

    companion object {
        fun create(layoutInflater: LayoutInflater, parent: ViewGroup): InlineOfferViewHolder {
            val itemView = layoutInflater.inflate(R.layout.dosh_feed_section_item_inline_offer, parent, false)
            return InlineOfferViewHolder(itemView)
        }
    }

    override fun bind(wrapperItem: FeedItemWrapper.InlineOffer, listener: FeedListener) {
        super.bind(wrapperItem, listener)
        val item = wrapperItem.item
        bindTitleText(titleView, item)
        descriptionView.text = item.description

        val moreInfo = item.moreInfo
        // Both branches set the link's visibility and the button's bottom constraint because the
        // holder is reused; a holder that showed an offer with more-info and then binds one
        // without it must hide the link and re-anchor the button again.
        if (moreInfo != null) {
            applyLayoutChange {
                it.setVisibility(moreInfoView.id, View.VISIBLE)
                // With the link visible, the button's bottom is left unconstrained.
                it.clear(iconActionButtonView.id, ConstraintSet.BOTTOM)
            }
            moreInfoView.text = moreInfo.title
            // The listener is replaced on each bind, so a click reports the offer currently shown,
            // not an earlier one.
            moreInfoView.setOnClickListener {
                listener.displayOfferMoreInfo(item)
            }
        } else {
            applyLayoutChange {
                it.setVisibility(moreInfoView.id, View.GONE)
                // With no link, the button's bottom lines up with the description's bottom.
                it.connect(iconActionButtonView.id, ConstraintSet.BOTTOM, descriptionView.id, ConstraintSet.BOTTOM)
            }
        }

        // Deep-link actions from the button are forwarded to the listener's onDeepLinkAction.
        iconActionButtonView.bind(item.iconActionButton, listener::onDeepLinkAction)
    }

    private fun bindTitleText(titleTextView: TextView, inlineOffer: SectionContentItem.ContentFeedItemInlineOffer) {
        titleTextView.text = inlineOffer.title
        // The instant icon goes on the start side, so it sits on the left in left-to-right layouts
        // and on the right in right-to-left ones, and is drawn at its intrinsic size.
        if (inlineOffer.isInstantOffer()) {
            val instantDrawable = ContextCompat.getDrawable(itemView.context, R.drawable.dosh_instant_offer_icon)
            titleTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(instantDrawable, null, null, null)
        } else {
            // Non-instant offers get null passed for every side.
            titleTextView.setCompoundDrawables(null, null, null, null)
        }
    }

    // Edits the root container's constraints on a copy and applies them back.
    private fun applyLayoutChange(func: (ConstraintSet) -> Unit) {
        // The clone copies the current constraints, so only what func changes differs when applyTo
        // writes the whole set back.
        val set = ConstraintSet()
        set.clone(rootContainer)
        func(set)
        set.applyTo(rootContainer)
    }

    override fun getVisibleImpressions(): List<ImpressionMetadata>? {
        // Returns a single ImpressionMetadata holding the item's id, the event name, a null third
        // argument and the item's analytics, or null when no wrapper item is recorded.
        val item = lastWrapperItem?.item
        if (item != null) {
            return listOf(
                ImpressionMetadata(
                    item.id,
                    CONTENT_FEED_ITEM_VIEW_EVENT_NAME,
                    null,
                    item.analytics
                )
            )
        }
        return null
    }
}

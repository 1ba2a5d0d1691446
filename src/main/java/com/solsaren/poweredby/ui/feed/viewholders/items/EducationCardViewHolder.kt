/*
 * Binds a program-education card with a title, copy text, an optional action button and an
 * optional close button, and reports one impression for it. Both optional buttons are shown or
 * hidden on every bind, so a recycled view never keeps the previous card's button or click
 * handler. The action button forwards its action to the listener as a deep link. The close button
 * asks the listener to remove the card using its section id and item id.
 */
package com.solsaren.poweredby.ui.feed.viewholders.items

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.common.extensions.gone
import com.solsaren.poweredby.ui.common.extensions.visible
import com.solsaren.poweredby.ui.feed.FeedItemWrapper
import com.solsaren.poweredby.ui.feed.FeedListener
import com.solsaren.poweredby.ui.feed.ImpressionTrackingViewHolder
import dosh.cae.event.ImpressionMetadata

class EducationCardViewHolder(itemView: View) :
    ImpressionTrackingViewHolder<FeedItemWrapper.EducationCard, FeedListener>(itemView) {

    private val title: TextView = itemView.findViewById(R.id.title)
    private val copy: TextView = itemView.findViewById(R.id.copy)
    private val closeBtn: ImageView = itemView.findViewById(R.id.close_btn)
    private val infoBtn: Button = itemView.findViewById(R.id.info_btn)

    companion object {
        fun create(layoutInflater: LayoutInflater, parent: ViewGroup) = EducationCardViewHolder(
            layoutInflater.inflate(
                R.layout.dosh_feed_section_item_program_education,
                parent,
                false
            )
        )
    }

    override fun bind(wrapperItem: FeedItemWrapper.EducationCard, listener: FeedListener) {
        super.bind(wrapperItem, listener)
        // Text is always set. A null title clears whatever text the view already
        // holds.
        this.title.text = wrapperItem.item.title
        copy.text = wrapperItem.item.description
        // The `run` branch runs only when `actionButton` is null, because the `let` block ends
        // with `setOnClickListener`, which returns a non-null `Unit`.
        wrapperItem.item.actionButton?.let { actionButton ->
            infoBtn.visible()
            infoBtn.text = actionButton.title
            infoBtn.setOnClickListener {
                listener.onDeepLinkAction(actionButton.action)
            }
        } ?: run {
            infoBtn.gone()
        }

        // Cards that are not dismissable hide the close button entirely instead of leaving an
        // inert icon.
        if (wrapperItem.item.dismissable) {
            closeBtn.visible()
            closeBtn.setOnClickListener {
                // Needs both the wrapper's `sectionId` and the item id to pick out the card to
                // remove.
                listener.removeProgramEducationItemLocally(wrapperItem.sectionId, wrapperItem.item.id)
            }
        } else {
            closeBtn.gone()
        }
    }

    /**
     * Returns one impression keyed by the item id with its analytics, or null when no item has
     * been bound.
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

/*
 * Binds a feed section header made of a pill, a title with an optional tappable icon, an optional
 * action button and an optional description. The views are looked up once when the holder is
 * built. Every bind then sets the visibility of each optional part, so a reused holder does not
 * keep parts from an earlier header. The title action and the button action both go to
 * onHeaderActionClicked with the item's analytics. The header reports no impressions of its own.
 */
package com.solsaren.poweredby.ui.feed.viewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.common.extensions.changeTextColorToActionButtonColors
import com.solsaren.poweredby.ui.common.extensions.gone
import com.solsaren.poweredby.ui.common.extensions.setImageBase64
import com.solsaren.poweredby.ui.common.extensions.visible
import com.solsaren.poweredby.ui.feed.FeedItemWrapper
import com.solsaren.poweredby.ui.feed.FeedListener
import com.solsaren.poweredby.ui.feed.ImpressionTrackingViewHolder
import com.solsaren.poweredby.ui.feed.contentfeed.view.ContentFeedSectionPillView
import dosh.cae.event.ImpressionMetadata
import dosh.core.deeplink.DeepLinkAction

class TitleViewHolder(itemView: View) : ImpressionTrackingViewHolder<FeedItemWrapper.Title, FeedListener>(itemView) {

    private val pillView: ContentFeedSectionPillView = itemView.findViewById(R.id.pill)
    private val titleView: TextView = itemView.findViewById(R.id.title)
    private val titleIcon: ImageView = itemView.findViewById(R.id.titleIcon)
    private val actionButtonView: TextView = itemView.findViewById(R.id.actionButton)
    private val descriptionView: TextView = itemView.findViewById(R.id.description)

    override fun getVisibleImpressions(): List<ImpressionMetadata>? = null

    override fun bind(wrapperItem: FeedItemWrapper.Title, listener: FeedListener) {
        super.bind(wrapperItem, listener)

        pillView.bind(wrapperItem.pill)

        titleView.text = wrapperItem.title
        // All three conditions must hold for the icon and title to be tappable. For example, an
        // icon string with an action whose deepLinkAction is NotHandled goes to the else branch
        // and hides the icon.
        if (wrapperItem.titleIconBase64 != null &&
            wrapperItem.titleAction != null &&
            wrapperItem.titleAction?.deepLinkAction !is DeepLinkAction.NotHandled
        ) {
            titleIcon.visible()
            titleIcon.setImageBase64(wrapperItem.titleIconBase64)
            titleIcon.isEnabled = true
            titleIcon.setOnClickListener {
                listener.onHeaderActionClicked(wrapperItem.titleAction, wrapperItem.analytics)
            }
            titleView.setOnClickListener {
                listener.onHeaderActionClicked(wrapperItem.titleAction, wrapperItem.analytics)
            }
        } else {
            titleIcon.gone()
            titleIcon.isEnabled = false
            // This clears a title handler that a reused holder may still carry from a header that
            // had an action.
            titleView.setOnClickListener(null)
        }

        // The colors are applied on every bind, before the visibility check, so they are set
        // whether or not the button is shown.
        actionButtonView.changeTextColorToActionButtonColors()
        // A button whose action is null still passes here, because the safe call yields null,
        // which is not NotHandled.
        if (wrapperItem.actionButton != null &&
            wrapperItem.actionButton?.action?.deepLinkAction !is DeepLinkAction.NotHandled
        ) {
            actionButtonView.visible()
            actionButtonView.text = wrapperItem.actionButton?.title
            actionButtonView.isEnabled = true
            actionButtonView.setOnClickListener {
                listener.onHeaderActionClicked(wrapperItem.actionButton.action, wrapperItem.analytics)
            }
        } else {
            actionButtonView.gone()
            actionButtonView.isEnabled = false
        }

        // Description
        wrapperItem.description?.let {
            descriptionView.apply {
                visible()
                text = it
            }
        } ?: run { descriptionView.gone() }
    }

    companion object {
        fun create(layoutInflater: LayoutInflater, parent: ViewGroup): TitleViewHolder {
            val itemView = layoutInflater.inflate(
                R.layout.dosh_feed_section_title,
                parent,
                false
            )
            return TitleViewHolder(itemView)
        }
    }
}

/*
 * Shows an alert card whose text is all of the wrapper's messages joined by newlines; it takes
 * part in impression tracking but supplies no impressions.
 */
package com.solsaren.poweredby.ui.feed.viewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.feed.FeedItemWrapper
import com.solsaren.poweredby.ui.feed.FeedListener
import com.solsaren.poweredby.ui.feed.ImpressionTrackingViewHolder
import dosh.cae.event.ImpressionMetadata

internal class AlertFullWidthViewHolder(itemView: View) :
    ImpressionTrackingViewHolder<FeedItemWrapper.AlertCard, FeedListener>(itemView) {

    private val messages = itemView.findViewById<AppCompatTextView>(R.id.messages)

    override fun bind(wrapperItem: FeedItemWrapper.AlertCard, listener: FeedListener) {
        super.bind(wrapperItem, listener)

        // Each message goes on its own line, with no trailing newline. Two messages give two
        // lines, and an empty list gives empty text.
        messages.text = wrapperItem.messages.joinToString("\n")
    }

    /**
     * This always returns null, so alert cards never produce impression metadata.
     */
    override fun getVisibleImpressions(): List<ImpressionMetadata>? {
        return null
    }

    companion object {
        fun create(layoutInflater: LayoutInflater, parent: ViewGroup): AlertFullWidthViewHolder {
            // With attachToRoot false, the parent only supplies layout params, and the list adds
            // the view itself later.
            val itemView = layoutInflater.inflate(R.layout.dosh_full_width_alert_card, parent, false)
            return AlertFullWidthViewHolder(itemView)
        }
    }
}

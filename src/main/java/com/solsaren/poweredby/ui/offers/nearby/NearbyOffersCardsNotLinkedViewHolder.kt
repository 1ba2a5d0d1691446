/*
 * Shows the card-linking alert: a fix button plus a message whose last characters act as an inline
 * dismiss link. Both actions report to NearbyOffersListener, through fixMissingCardLink and
 * dismissCardLinkAlert. The adapter's hideLinkCardAlert is the adapter-side way to remove this
 * row.
 */
package com.solsaren.poweredby.ui.offers.nearby

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.solsaren.poweredby.R
import dosh.core.ui.common.adapter.GenericViewHolder

internal class NearbyOffersCardsNotLinkedViewHolder(
    itemView: View
) : GenericViewHolder<NearbyOffersWrapper.CardsNotLinked, NearbyOffersListener>(itemView) {
    /**
     * Looked up once per holder and reused across every bind.
     */
    private val fixButton = itemView.findViewById<TextView>(R.id.fixButton)
    private val messageText = itemView.findViewById<TextView>(R.id.messageText)

    override fun bind(wrapperItem: NearbyOffersWrapper.CardsNotLinked, listener: NearbyOffersListener) {
        super.bind(wrapperItem, listener)

        // Set again on each bind so a click reaches the listener passed to the latest bind.
        fixButton.setOnClickListener {
            listener.fixMissingCardLink()
        }

        // The dismiss link assumes the string ends with exactly LENGTH_OF_DISMISS characters of
        // dismiss text and is at least that long. For example, a 40-character message gets all
        // three spans over indices 33 to 40.
        val message = itemView.context.getString(R.string.dosh_cards_not_linked_message)
        val messageSpannable = SpannableStringBuilder(message)
        // ClickableSpan that dismisses the card link alert
        val dismiss: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                listener.dismissCardLinkAlert()
            }
        }

        // Underline press action
        val underlined = UnderlineSpan()

        // White color to the press action
        val white = ForegroundColorSpan(ContextCompat.getColor(itemView.context, android.R.color.white))


        // Apply the ClickableSpan to the dismiss text
        messageSpannable.setSpan(dismiss, message.length - LENGTH_OF_DISMISS, message.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Apply underline to the dismiss text
        messageSpannable.setSpan(underlined, message.length - LENGTH_OF_DISMISS, message.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Apply white to the dismiss text
        messageSpannable.setSpan(white, message.length - LENGTH_OF_DISMISS, message.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        // LinkMovementMethod turns touches on the ClickableSpan into onClick calls. Without it the
        // dismiss text would not react.
        messageText.apply {
            this.isClickable = true
            this.linksClickable = true
            movementMethod = LinkMovementMethod.getInstance()
            this.text = messageSpannable
        }
    }

    companion object {
        /**
         * Count of trailing message characters treated as the dismiss link.
         */
        private const val LENGTH_OF_DISMISS = 7
        fun create(layoutInflater: LayoutInflater, parent: ViewGroup) = NearbyOffersCardsNotLinkedViewHolder(
            layoutInflater.inflate(R.layout.dosh_cards_not_linked_alert_item, parent, false)
        )
    }
}

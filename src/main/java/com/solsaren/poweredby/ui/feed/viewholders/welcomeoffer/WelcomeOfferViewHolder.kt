/*
 * Binds a welcome-offer feed item into a reusable list row. The row shows a countdown to the
 * offer's expiration, then either one chosen offer or an auto-scrolling strip of offer logos, then
 * an optional action button and optional formatted subtext. bind resets the countdown on every
 * call so the same holder can be rebound, and recycle cancels it again. Taps and link clicks go to
 * the FeedListener as deep-link or URL callbacks. Impressions come from the logo strip, and create
 * inflates the row layout and wraps it.
 */
package com.solsaren.poweredby.ui.feed.viewholders.welcomeoffer

import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.common.DoshLogoImageView
import com.solsaren.poweredby.ui.common.extensions.gone
import com.solsaren.poweredby.ui.common.extensions.setFormattedText
import com.solsaren.poweredby.ui.common.extensions.visible
import com.solsaren.poweredby.ui.common.textviews.CountDownView
import com.solsaren.poweredby.ui.feed.FeedItemWrapper
import com.solsaren.poweredby.ui.feed.FeedListener
import com.solsaren.poweredby.ui.feed.ImpressionTrackingViewHolder

import dosh.cae.event.ImpressionMetadata
import dosh.core.arch.ui.utils.CountDownNotifier
import dosh.core.model.feed.WelcomeOfferDetails
import dosh.core.ui.common.adapter.GenericListener
import dosh.core.utils.DateTimeProvider

import java.util.concurrent.TimeUnit

class WelcomeOfferViewHolder constructor(
    itemView: View
) : ImpressionTrackingViewHolder<FeedItemWrapper.WelcomeOffer, FeedListener>(itemView) {
    private val countdownView: CountDownView = itemView.findViewById(R.id.countDown)
    private val logosView: WelcomeOfferLogosView = itemView.findViewById(R.id.logosView)
    private val logosViewOverlay: View = itemView.findViewById(R.id.logosViewOverlay)
    private val button: TextView = itemView.findViewById(R.id.button)

    private val selectedOffer: View = itemView.findViewById(R.id.selectedOffer)
    private val selectedOfferLogo: DoshLogoImageView = itemView.findViewById(R.id.welcomeOfferBrandLogo)
    private val selectedOfferName: TextView = itemView.findViewById(R.id.welcomeOfferBrandName)
    private val selectedOfferCashBack: TextView = itemView.findViewById(R.id.welcomeOfferCashBackAmount)
    private val selectedOfferStrikeCashBack: TextView = itemView.findViewById(R.id.welcomeOfferCashBackStrikeAmount)
    private val subText: TextView = itemView.findViewById(R.id.subText)

    override fun bind(wrapperItem: FeedItemWrapper.WelcomeOffer, listener: FeedListener) {
        super.bind(wrapperItem, listener)

        // When the countdown ends, the listener is told that this feed section, identified by the
        // model's id, has expired.
        val onFinishListener: () -> Unit = { listener.onFeedSectionExpired(wrapperItem.uiModel.id) }
        // Stops any timer left from an earlier binding, so an old item's expiry callback cannot
        // fire on the rebound row.
        countdownView.cancel()
        if (wrapperItem.uiModel.expiration != null) {
            // Remaining time is expiration minus now in epoch milliseconds. For example, an
            // expiration 90,000 ms after now gives a 90-second countdown. A past expiration yields
            // a negative value, which is passed through unchanged.
            val timerMillis = wrapperItem.uiModel.expiration.toDate().time -
                DateTimeProvider.currentDateTime.toDate().time
            countdownView.visible()
            countdownView.start(
                timerMilliseconds = timerMillis,
                countDownInterval = CountDownNotifier.getTicks(TimeUnit.SECONDS),
                onFinishListener = onFinishListener
            )
        } else {
            countdownView.gone()
        }

        // A chosen offer replaces the rotating logos; otherwise the logos are shown
        wrapperItem.uiModel.selectedOffer
            ?.let {
                bindSelectedOffer(it, listener)
                // Auto-scroll is stopped as well as hidden, so the invisible strip does not keep
                // scrolling.
                logosView.apply {
                    stopAutoScroll()
                    gone()
                }
            }
            ?: run {
                // The run branch is reached only when selectedOffer is null, because let returns
                // non-null Unit otherwise.
                bindLogos(wrapperItem.uiModel, listener)
                selectedOffer.gone()
            }

        if (wrapperItem.uiModel.buttonText != null) {
            button.visible()
            button.text = wrapperItem.uiModel.buttonText
            button.setOnClickListener {
                listener.onDeepLinkAction(wrapperItem.uiModel.buttonAction)
            }
        } else {
            button.gone()
        }

        if (wrapperItem.uiModel.subText != null) {
            subText.visible()
            subText.setFormattedText(wrapperItem.uiModel.subText) { url ->
                listener.onWelcomeOfferURLClicked(url)
            }
        } else {
            subText.gone()
        }
    }

    /**
     * Gives the strip its offers and the listener for impression tracking, then starts
     * auto-scroll. Taps are caught by the overlay view rather than the strip and use the same deep
     * link as the button.
     */
    private fun bindLogos(uiModel: WelcomeOfferUiModel, listener: FeedListener) {
        logosView.visible()
        logosView.offers = uiModel.offers
        logosView.impressionTrackerListener = listener
        logosView.startAutoScroll()
        logosViewOverlay.setOnClickListener {
            listener.onDeepLinkAction(uiModel.buttonAction)
        }
    }

    private fun bindSelectedOffer(offer: WelcomeOfferDetails, listener: FeedListener) {
        selectedOffer.visible()
        selectedOfferLogo.loadLogo(offer.image.url, offer.image.scalingMode)
        selectedOfferName.text = offer.title
        // The current amount comes from the modifier's cash back, the struck-through amount from
        // the offer's base cash back. Either text becomes null if any link in its chain is null.
        selectedOfferCashBack.text =
            offer.cashBack?.modifier?.cashBack?.getDetailsDisplay()
        selectedOfferStrikeCashBack.text =
            offer.cashBack?.getDetailsDisplay(false)
        // OR-ing keeps existing paint flags while adding strikethrough, so setting it again on
        // rebind changes nothing.
        selectedOfferStrikeCashBack.paintFlags = selectedOfferStrikeCashBack.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        selectedOffer.setOnClickListener {
            listener.onDeepLinkAction(offer.action)
        }
    }

    /**
     * Cancels the countdown so a recycled row raises no expiry callback for its old item.
     */
    override fun recycle() {
        countdownView.cancel()
        super.recycle()
    }

    /**
     * Impressions are delegated entirely to the logo strip.
     */
    override fun getVisibleImpressions(): List<ImpressionMetadata>? {
        return logosView.getVisibleImpressions()
    }

    companion object {
        fun create(layoutInflater: LayoutInflater, parent: ViewGroup): WelcomeOfferViewHolder {
            // The parent supplies layout parameters, but the view is not attached here; the list
            // attaches it itself.
            val itemView = layoutInflater.inflate(R.layout.dosh_feed_section_welcome_offer, parent, false)
            return WelcomeOfferViewHolder(itemView)
        }
    }
}

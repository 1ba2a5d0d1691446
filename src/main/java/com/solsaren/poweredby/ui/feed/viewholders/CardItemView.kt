/*
 * Builds a feed card view from its own inflated layout and fills it from one of two models: a
 * plain content card, or a time-based card whose cash-back modifier controls dimming and a
 * countdown or time-range label. Each bind first resets the countdown, the timer label and the
 * alpha, because a recycled view may still carry a running countdown. It then sets the locked and
 * subtitle visibility, the text, the image and the instant-offer icon. The time-based path passes
 * the modifier to bindCashBackAmplifiedDetails, which sets alpha from the state and then hides the
 * timers or hands off to the countdown or time-range binder.
 */
package com.solsaren.poweredby.ui.feed.viewholders

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.common.extensions.applyDescriptor
import com.solsaren.poweredby.ui.common.extensions.getDp
import com.solsaren.poweredby.ui.common.extensions.gone
import com.solsaren.poweredby.ui.common.extensions.setFormattedText
import com.solsaren.poweredby.ui.common.extensions.setScaleMode
import com.solsaren.poweredby.ui.common.extensions.setTextWithAutoSize
import com.solsaren.poweredby.ui.common.extensions.visible
import com.solsaren.poweredby.ui.common.textviews.CountDownView
import com.solsaren.poweredby.ui.feed.FeedItemWrapper
import com.solsaren.poweredby.ui.feed.FeedListener
import dosh.core.SectionContentItem
import dosh.core.arch.ui.utils.CountDownNotifier
import dosh.core.extensions.timeToEnd
import dosh.core.model.AmplifiedState
import dosh.core.model.CashBackAmplifiedDetails
import dosh.core.model.FormattedText
import dosh.core.model.Image
import java.util.concurrent.TimeUnit

class CardItemView : ConstraintLayout {
    companion object {
        /**
         * NON_ALPHA is full opacity and is used only for the STARTED state and for the reset at
         * the start of each bind.
         */
        const val NON_ALPHA = 1.0f
        const val ALPHA = 0.3f
    }

    private val imageView: ImageView
    private val titleView: TextView
    private val subtitleView: TextView
    private val tertiaryTitleView: TextView
    private val lockedView: TextView
    private val descriptorView: TextView
    private val instantOfferLogoView: ImageView
    private val countdownView: CountDownView
    private val timerDescriptionView: TextView

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * Runs in both constructors after the super call; inflating with this as root attaches the
     * layout's children directly to this ConstraintLayout.
     */
    init {
        val layout = LayoutInflater.from(context).inflate(R.layout.dosh_feed_section_item_card, this)
        imageView = layout.findViewById(R.id.image)
        titleView = layout.findViewById(R.id.title)
        subtitleView = layout.findViewById(R.id.subtitle)
        tertiaryTitleView = layout.findViewById(R.id.tertiaryTitleText)
        lockedView = layout.findViewById(R.id.lockedView)
        descriptorView = layout.findViewById(R.id.descriptor)
        instantOfferLogoView = layout.findViewById(R.id.instantOfferLogo)
        countdownView = layout.findViewById(R.id.countDown)
        timerDescriptionView = layout.findViewById(R.id.timerDescription)

        // Sets 10dp padding on every side, and turns clipping off so children may draw into the
        // padding and outside their own bounds.
        getDp(10).let {
            setPadding(it, it, it, it)
        }

        setClipChildren(false)
        setClipToPadding(false)
    }

    /**
     * This content-card bind never starts a countdown, always loads cardImage and leaves the
     * descriptor to applyDescriptor.
     */
    fun bind(
        item: SectionContentItem.ContentFeedItemCard,
        instantOffersIconFeatureAllowed: Boolean,
        locked: Boolean,
        listener: FeedListener
    ) {
        // 1. start resetting the views as you could be recycling a viewholder that had a countdown
        countdownView.gone()
        timerDescriptionView.gone()
        countdownView.cancel()
        bindAlpha(NON_ALPHA)

        // 2. then bind the card
        if (locked) {
            lockedView.visible()
            subtitleView.gone()
        } else {
            lockedView.gone()
            subtitleView.visible()
        }
        titleView.setTextWithAutoSize(item.title)
        // The subtitle text is set even when the card is locked; in that case the view is only
        // hidden.
        subtitleView.text = item.subtitle
        bindTertiaryTitle(item.tertiaryTitle)
        Glide.with(imageView)
            .load(item.cardImage.url)
            .apply(RequestOptions().setScaleMode(item.cardImage.scalingMode))
            .into(imageView)
        descriptorView.applyDescriptor(item.descriptor)
        // The icon shows only when both values are true; for example, an instant offer with the
        // feature disallowed keeps the icon gone.
        item.isInstantOffer.and(instantOffersIconFeatureAllowed).also {
            bindInstantOffer(it)
        }
        // Clearing the listener when there is no action stops a recycled card from keeping the
        // previous item's click handler.
        item.action?.let { action ->
            setOnClickListener { listener.onFeedItemActionClicked(action, item.analytics) }
        } ?: setOnClickListener(null)
    }

    fun bind(
        wrapperItem: FeedItemWrapper.SectionItem.TimeBasedCard
    ) {
        // Called before locked or item is read from the wrapper.
        wrapperItem.determinateState()

        // 1. start resetting the views as you could be recycling a viewholder that had a countdown
        countdownView.gone()
        timerDescriptionView.gone()
        countdownView.cancel()
        // On this path the descriptor stays hidden, because nothing later in this bind shows it
        // again.
        descriptorView.gone()
        bindAlpha(NON_ALPHA)

        // 2. then bind the card
        if (wrapperItem.locked) {
            lockedView.visible()
            subtitleView.gone()
        } else {
            lockedView.gone()
            subtitleView.visible()
        }

        val item = wrapperItem.item
        bindTitle(item.title)
        // A locked card skips bindSubtitle, which would otherwise make the subtitle visible again
        // whenever formattedSubtitle is non-null.
        if (!wrapperItem.locked) {
            bindSubtitle(item.formattedSubtitle)
        }
        bindTertiaryTitle(item.tertiaryTitle)
        bindLogo(item.logo)
        item.hasInstantOffer.and(wrapperItem.instantOffersIconFeatureAllowed).also {
            bindInstantOffer(it)
        }

        // A missing modifier dims the card to ALPHA (0.3) and leaves both timer views hidden.
        item.cashBack.cashBackFixedDetails
            ?.modifier
            .also { bindCashBackAmplifiedDetails(it) }
    }

    /**
     * STARTED gives alpha 1.0 and any other state gives 0.3. FINISHED hides both timers and
     * returns. Other states are dispatched by subtype, and a subtype that matches neither branch
     * leaves both timers hidden, as the bind reset left them.
     */
    private fun bindCashBackAmplifiedDetails(cashBackAmplifiedDetails: CashBackAmplifiedDetails?) {
        if (cashBackAmplifiedDetails != null) {
            bindAlpha(cashBackAmplifiedDetails.state.getAlpha())
            if (cashBackAmplifiedDetails.state == AmplifiedState.FINISHED) {
                countdownView.gone()
                timerDescriptionView.gone()
                return
            }

            if (cashBackAmplifiedDetails is CashBackAmplifiedDetails.CashBackAmplifiedCountDown) {
                bindCashBackAmplifiedCountDown(cashBackAmplifiedDetails)
            } else if (cashBackAmplifiedDetails is CashBackAmplifiedDetails.CashBackAmplifiedTimeRange) {
                bindCashBackAmplifiedTimeRange(cashBackAmplifiedDetails)
            }
        } else {
            bindAlpha(ALPHA)
        }
    }

    /**
     * Shows the countdown and starts it from the interval's remaining time, ticking once per
     * second; a null argument hides it again.
     */
    private fun bindCashBackAmplifiedCountDown(
        cashBackAmplifiedCountDown: CashBackAmplifiedDetails.CashBackAmplifiedCountDown?
    ) {
        countdownView.visible()
        timerDescriptionView.gone()

        if (cashBackAmplifiedCountDown != null) {
            countdownView.start(
                timeToEnd(cashBackAmplifiedCountDown.interval),
                CountDownNotifier.getTicks(TimeUnit.SECONDS)
            )
        } else {
            countdownView.gone()
        }
    }

    private fun bindCashBackAmplifiedTimeRange(
        cashBackAmplifiedTimeRange: CashBackAmplifiedDetails.CashBackAmplifiedTimeRange?
    ) {
        // Null when no range is given, which leaves whichever timer view is shown with empty text.
        val description: CharSequence? = cashBackAmplifiedTimeRange
            ?.getDescription(context.applicationContext, isUpperCase = true)

        // An UPCOMING range puts the description in the timer label. Any other non-FINISHED state
        // writes the same text into the countdown view without calling start, so it stays stopped
        // after the cancel in bind.
        if (cashBackAmplifiedTimeRange?.state == AmplifiedState.UPCOMING) {
            // show the time range description instead of the countdown
            countdownView.gone()

            timerDescriptionView.visible()
            timerDescriptionView.text = description
        } else {
            countdownView.visible()

            timerDescriptionView.gone()
            countdownView.text = description
        }
    }

    private fun bindSubtitle(formatted: FormattedText?) {
        if (formatted != null) {
            subtitleView.visible()
            subtitleView.setFormattedText(formatted)
        } else {
            subtitleView.gone()
        }
    }

    private fun bindTertiaryTitle(tertiaryTitle: String?) {
        if (tertiaryTitle != null) {
            tertiaryTitleView.visible()
            tertiaryTitleView.text = tertiaryTitle
        } else {
            tertiaryTitleView.gone()
        }
    }

    private fun AmplifiedState.getAlpha(): Float {
        return when (this) {
            AmplifiedState.STARTED -> NON_ALPHA
            else -> ALPHA
        }
    }

    /**
     * Dims only the image, title, subtitle and instant-offer icon. The tertiary title, locked
     * label, descriptor and timers keep their own alpha.
     */
    private fun bindAlpha(alpha: Float) {
        imageView.alpha = alpha
        titleView.alpha = alpha
        subtitleView.alpha = alpha
        instantOfferLogoView.alpha = alpha
    }

    /**
     * With no logo the image is cleared, so a recycled card does not show the previous item's
     * picture.
     */
    private fun bindLogo(logo: Image?) {
        if (logo != null) {
            Glide.with(imageView)
                .load(logo.url)
                .apply(RequestOptions().setScaleMode(logo.scalingMode))
                .into(imageView)
        } else {
            imageView.setImageBitmap(null)
        }
    }

    private fun bindInstantOffer(hasInstantOffer: Boolean) {
        if (hasInstantOffer) {
            instantOfferLogoView.visible()
        } else {
            instantOfferLogoView.gone()
        }
    }

    private fun bindTitle(title: String) {
        titleView.text = title
    }
}

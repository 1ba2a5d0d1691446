/*
 * Binds one slide-to-reveal offer card in a feed list: preface and title texts, watermark
 * background color, brand logo and an optional countdown, then shows either the slider or the
 * offer depending on the item's revealed flag. On an unrevealed card, finishing the slide marks
 * the item revealed and runs the reveal animation. Only when the animation ends does the holder
 * report the reveal to the listener and attach the card's click action. Because a holder can be
 * rebound to another item, each bind resets the slider, the click listener and the countdown. The
 * companion inflates the layout and builds the holder.
 */
package com.solsaren.poweredby.ui.feed.viewholders.revealed

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.common.DoshLogoImageView
import com.solsaren.poweredby.ui.common.extensions.gone
import com.solsaren.poweredby.ui.common.extensions.invisible
import com.solsaren.poweredby.ui.common.extensions.visible
import com.solsaren.poweredby.ui.common.sliders.SliderAnimatorHelper
import com.solsaren.poweredby.ui.common.sliders.SliderView
import com.solsaren.poweredby.ui.common.textviews.CountDownView
import com.solsaren.poweredby.ui.feed.FeedItemWrapper
import com.solsaren.poweredby.ui.feed.FeedListener
import com.solsaren.poweredby.ui.feed.ImpressionTrackingViewHolder

import dosh.cae.event.ImpressionMetadata
import dosh.core.SectionContentItem.ContentFeedItemSlideToRevealCard
import dosh.core.arch.ui.utils.CountDownNotifier
import dosh.core.extensions.timeToEnd
import dosh.core.model.AmplifiedState
import dosh.core.model.CashBackAmplifiedDetails

import java.util.concurrent.TimeUnit

class TimeBaseOfferRevealCardViewHolder(itemView: View) :
    ImpressionTrackingViewHolder<FeedItemWrapper.RevealCard, FeedListener>(itemView) {

    internal val sliderView: SliderView = itemView.findViewById(R.id.sliderView)
    /**
     * Looked up inside the included offer view, so these ids resolve within that include rather
     * than the whole item.
     */
    internal val offerCard: LinearLayout = itemView.findViewById<View>(R.id.includeOfferView)
        .findViewById(R.id.offerContent)
    internal val imgView: DoshLogoImageView = itemView.findViewById<View>(R.id.includeOfferView)
        .findViewById(R.id.imgBrand)
    internal val imgDoshWatermark: ImageView = itemView.findViewById(R.id.imgDoshWatermark)
    internal val imgRipple: ImageView = itemView.findViewById(R.id.imgRipple)
    private val countdownView: CountDownView = itemView.findViewById(R.id.countDown)
    private val prefaceText: TextView = itemView.findViewById<View>(R.id.includeOfferView)
        .findViewById(R.id.txtUnlocked)
    private val cashBackText: TextView = itemView.findViewById<View>(R.id.includeOfferView)
        .findViewById(R.id.txtCashback)
    private val offerRevealedCard: CardView = itemView.findViewById(R.id.offerRevealedCard)

    /**
     * Texts, color, logo and countdown are set for both states; only the branch below differs by
     * revealed state.
     */
    override fun bind(wrapperItem: FeedItemWrapper.RevealCard, listener: FeedListener) {
        super.bind(wrapperItem, listener)
        val slideItem = wrapperItem.item
        bindTexts(slideItem)
        bindColor(slideItem)
        bindImageBrand(slideItem)
        // Only the fixed cash back modifier drives the countdown; a null modifier or null fixed
        // details hides it.
        bindCashBackAmplifiedDetails(slideItem.cashBack.cashBackFixedDetails?.modifier)

        // The flag lives on the item, so rebinding an item that was already slid shows the offer
        // directly, with no animation.
        if (slideItem.isRevealed) {
            sliderView.invisible()
            offerCard.visible()
            imgDoshWatermark.invisible()
            imgRipple.parent.requestLayout()
            imgView.visible()
            setItemListener(slideItem, listener)
        } else {
            // Reset puts back a slider that may have been completed while showing an earlier item.
            sliderView.reset()
            sliderView.visible()
            offerCard.invisible()
            imgDoshWatermark.visible()
            imgView.invisible()
            imgRipple.parent.requestLayout()
            // Cleared so an unrevealed card cannot fire a click action left by a previously bound
            // item.
            offerRevealedCard.setOnClickListener(null)
            // The flag is set before the animation starts, so a rebind during the animation
            // already takes the revealed branch.
            sliderView.onSlideCompletedListener = {
                slideItem.isRevealed = true
                val offerId = wrapperItem.itemId
                SliderAnimatorHelper.slideToRevealAnimation(
                    imgRipple, offerCard, imgView, imgDoshWatermark,
                    sliderView
                ) {
                    // Reports the item id, time left until the item ends and its analytics, and
                    // only then makes the card clickable.
                    listener.onFeedItemRevealed(offerId, slideItem.timeToEnd(), slideItem.analytics)
                    setItemListener(slideItem, listener)
                }
            }
        }
    }

    internal fun setItemListener(
        slideItem: ContentFeedItemSlideToRevealCard,
        listener: FeedListener
    ) {
        val action = slideItem.action
        // Cleared first so that when action is null no earlier listener stays attached.
        offerRevealedCard.setOnClickListener(null)
        if (action != null) {
            offerRevealedCard.setOnClickListener {
                (listener.onFeedItemActionClicked(
                    action,
                    slideItem.analytics
                ))
            }
        }
    }

    private fun bindColor(slideItem: ContentFeedItemSlideToRevealCard) {
        try {
            // Any exception from parsing the color string falls back to the resource color below.
            imgDoshWatermark.setBackgroundColor(Color.parseColor(slideItem.backgroundColor))
        } catch (e: Exception) {
            imgDoshWatermark.setBackgroundResource(R.color.dosh_purple)
        }
    }

    private fun bindTexts(slideItem: ContentFeedItemSlideToRevealCard) {
        prefaceText.text = slideItem.preface
        cashBackText.text = slideItem.title
    }

    private fun bindImageBrand(slideItem: ContentFeedItemSlideToRevealCard) {
        imgView.loadLogo(slideItem.logo.url)
    }

    private fun bindCashBackAmplifiedDetails(cashBackAmplifiedDetails: CashBackAmplifiedDetails?) {
        // Stops a countdown left from the previous card; a new countdown starts it again.
        countdownView.cancel()
        // Called before state is read, so the checks below see the state this call leaves.
        cashBackAmplifiedDetails?.determinateState()
        // A FINISHED state hides the countdown even for the countdown subtype; an unfinished
        // countdown subtype starts it; null or any other subtype hides it.
        when {
            cashBackAmplifiedDetails?.state == AmplifiedState.FINISHED -> countdownView.gone()
            cashBackAmplifiedDetails is CashBackAmplifiedDetails.CashBackAmplifiedCountDown -> bindCashBackAmplifiedCountDown(
                cashBackAmplifiedDetails
            )
            else -> countdownView.gone()
        }
    }

    private fun bindCashBackAmplifiedCountDown(
        cashBackAmplifiedCountDown: CashBackAmplifiedDetails.CashBackAmplifiedCountDown?
    ) {
        countdownView.visible()
        if (cashBackAmplifiedCountDown != null) {
            // Counts down to the end of the modifier's interval, ticking once per second.
            countdownView.start(
                timeToEnd(cashBackAmplifiedCountDown.interval),
                CountDownNotifier.getTicks(TimeUnit.SECONDS),
                true,
                null,
                null,
                false
            )
        } else {
            countdownView.gone()
        }
    }

    /**
     * Returns null when nothing has been bound; otherwise one impression carrying the item id and
     * analytics.
     */
    override fun getVisibleImpressions(): List<ImpressionMetadata>? {
        return lastWrapperItem?.item?.let {
            listOf(
                ImpressionMetadata(
                    it.id,
                    CONTENT_FEED_ITEM_VIEW_EVENT_NAME,
                    null,
                    it.analytics
                )
            )
        }
    }

    companion object {
        fun create(layoutInflater: LayoutInflater, parent: ViewGroup): TimeBaseOfferRevealCardViewHolder {
            // Passing the parent with attachToRoot false gives the view the parent's layout params
            // without adding it to the parent.
            val itemView: View =
                layoutInflater.inflate(R.layout.dosh_feed_section_item_reveal_card, parent, false)
            return TimeBaseOfferRevealCardViewHolder(itemView)
        }
    }
}

/*
 * Shows a horizontal strip of offer logos that can auto-scroll in an endless loop. Setting offers
 * repeats the list four times and rebuilds one tagged logo view per entry. startAutoScroll waits
 * for layout, then animates scrollX from 0 to the start of the last copy and repeats. Each scroll
 * change enlarges logos near the center and reports fully visible offers to the impression
 * listener.
 */
package com.solsaren.poweredby.ui.feed.viewholders.welcomeoffer

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.LinearInterpolator
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import androidx.core.view.forEach
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.common.DoshLogoImageView
import com.solsaren.poweredby.ui.feed.ImpressionTrackingViewHolder
import com.solsaren.poweredby.ui.tracking.ImpressionTrackerListener
import com.solsaren.poweredby.ui.tracking.ImpressionViewTracker
import dosh.cae.event.ImpressionMetadata
import dosh.core.model.feed.WelcomeOfferDetails
import kotlin.math.abs

internal class WelcomeOfferLogosView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : HorizontalScrollView(context, attributeSet, defStyleAttr, defStyleRes) {

    companion object {
        /**
         * Used with integer division, so duration is whole seconds: a 950 px target gives 950 / 30
         * = 31, which is 31000 ms.
         */
        private const val PIXELS_PER_SECOND = 30L
        private const val DEFAULT_SCALE = 1f
        /**
         * A logo centered in the viewport gets this scale. The scale falls linearly to
         * DEFAULT_SCALE one logo width away.
         */
        private const val MAX_SCALE = 1.2f
    }

    private val layout = LinearLayout(context)
    private var animator: ObjectAnimator? = null
    var impressionTrackerListener: ImpressionTrackerListener? = null
    var offers: List<WelcomeOfferDetails> = emptyList()
        set(value) {
            // An empty input stays empty, so no children are built and startAutoScroll never reads
            // offers[0].
            field = mutableListOf<WelcomeOfferDetails>().apply {
                // Add the same set of offers a few times to make sure we can
                // auto scroll without running out of offers.
                repeat(4) { addAll(value) }
            }
            populateLogoViews()
        }

    fun startAutoScroll() {
        // Child positions are only valid after layout, so the work runs on the next pre-draw. The
        // listener removes itself so it runs once per call.
        viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                viewTreeObserver.removeOnPreDrawListener(this)

                if (layout.childCount > 0) {
                    var scrollTo = 0
                    var i = layout.childCount - 1

                    // Scanning from the end finds the last child whose id matches the first offer.
                    // That child starts the fourth copy.
                    while (i >= 0) {
                        val child = layout.getChildAt(i)
                        val offer = child.tag as? WelcomeOfferDetails
                        val offerId = offer?.id

                        if (offerId != offers[0].id) {
                            // The current one is not the one we want, step one back.
                            i--
                            continue
                        } else {
                            // We found the one we want, bail from loop.
                            // Use the offset since we want to pass the beginning of this child.
                            val margin = (child.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0
                            // Subtracting the left margin makes the scroll stop where that child's
                            // margin begins.
                            scrollTo = child.left - margin
                            break
                        }
                    }

                    // A zero target, when no matching child lies past the start, starts no
                    // animation.
                    if (scrollTo > 0) {
                        // Cancelling the previous animator keeps repeated start calls from running
                        // two animators.
                        animator?.cancel()

                        val duration = (scrollTo / PIXELS_PER_SECOND) * 1000
                        // Each repeat jumps from the fourth copy's start back to 0. The logo
                        // sequence is the same at both points.
                        animator = ObjectAnimator.ofInt(this@WelcomeOfferLogosView, "scrollX",
                            0, scrollTo).apply {
                            this.duration = duration
                            repeatCount = ObjectAnimator.INFINITE
                            interpolator = LinearInterpolator()
                            start()
                        }
                    }
                }

                return true
            }
        })
    }

    fun stopAutoScroll() {
        animator?.cancel()
    }

    /**
     * Runs after the property initializers, so layout already exists when it is added as the only
     * child.
     */
    init {
        layout.orientation = LinearLayout.HORIZONTAL
        addView(layout)
    }

    private fun triggerImpressions() {
        impressionTrackerListener?.onVisibleContentChanged(getVisibleImpressions())
    }

    private fun updateChildrenScale() {
        // Uses content coordinates. Example: scrollX 200 with width 400 gives a center of 400,
        // which is compared with each child's center.
        val scrollingCenterX = scrollX + (width / 2f)

        layout.forEach { view ->
            if (view != null) {
                val centerX = view.left + view.width / 2
                val width = view.width
                val offset = abs(scrollingCenterX - centerX)
                if (offset <= width) {
                    // Example: with a width of 100 and an offset of 50, the scale is 1.2 - 0.2 *
                    // 50 / 100 = 1.1.
                    val newScale = MAX_SCALE - (MAX_SCALE - DEFAULT_SCALE) * offset / width
                    view.scaleX = newScale
                    view.scaleY = newScale
                } else {
                    view.scaleX = DEFAULT_SCALE
                    view.scaleY = DEFAULT_SCALE
                }
            }
        }
    }

    fun getVisibleImpressions(): List<ImpressionMetadata> {
        val childWidth = width
        val childLeft = scrollX
        val childRight = childLeft + childWidth
        val impressions = mutableListOf<ImpressionMetadata>()

        layout.forEach { view ->
            if (view != null) {
                // The strict bounds leave out partly visible logos, and views without an offer tag
                // are skipped.
                if (view.left > childLeft && view.right < childRight && ImpressionViewTracker.isViewVisibleForTracking(view)) {
                    val offer = view.tag as? WelcomeOfferDetails

                    if (offer != null) {
                        val metadata = ImpressionMetadata(
                            offer.id,
                            ImpressionTrackingViewHolder.CONTENT_FEED_ITEM_VIEW_EVENT_NAME,
                            null,
                            offer.analytics
                        )

                        impressions.add(metadata)
                    }
                }
            }
        }

        return impressions
    }

    /**
     * Fires on every animator frame as well as on user scrolls, so scaling and impressions follow
     * the auto-scroll.
     */
    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        updateChildrenScale()
        triggerImpressions()
    }

    private fun populateLogoViews() {
        layout.removeAllViews()

        val inflater = LayoutInflater.from(context)

        offers.forEach { offer ->
            val logoView = inflater.inflate(R.layout.dosh_feed_section_welcome_offer_logo, layout, false)
            logoView.tag = offer
            layout.addView(logoView)
            val logoImageView = logoView.findViewById<DoshLogoImageView>(R.id.logo)
            logoImageView.loadLogo(offer.image.url, offer.image.scalingMode)
        }

        // Need to wait until after measuring phase to set up scaling for the views.
        post {
            updateChildrenScale()
        }
    }
}

/*
 * Binds a product offer activation feed item to a card showing a logo, title, subtitle and an
 * activation icon, and reports one impression for it. bind fills the views and shows the activate
 * or activated icon without animation, then installs a click handler chosen by that state. On an
 * unactivated item, the first click removes the handler, plays a shrink-then-spring animation, and
 * only when it finishes notifies the listener and installs a plain action handler. The animator
 * field holds the running phase so a rebind, another icon update or recycle can cancel it.
 */
package com.solsaren.poweredby.ui.feed.viewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.solsaren.poweredby.R
import com.solsaren.poweredby.core.image.DoshImageProcessorWrapper
import com.solsaren.poweredby.core.image.GlideImageProcessWrapper
import com.solsaren.poweredby.ui.feed.FeedItemWrapper
import com.solsaren.poweredby.ui.feed.FeedListener
import com.solsaren.poweredby.ui.feed.ImpressionTrackingViewHolder
import com.solsaren.poweredby.ui.utils.SpringInterpolator

import dosh.cae.event.ImpressionMetadata
import dosh.core.SectionContentItem.ContentFeedItemProductOfferActivation

internal class ProductOfferActivationViewHolder(
    itemView: View,
    private val imageLoader: DoshImageProcessorWrapper
) : ImpressionTrackingViewHolder<FeedItemWrapper.SectionItem.ProductOfferActivation, FeedListener>(itemView) {

    val imageContainerView: View = itemView.findViewById<CardView>(R.id.imageContainer)
    val offerImageView: ImageView = itemView.findViewById<ImageView>(R.id.offerImage)
    val titleView: TextView = itemView.findViewById<TextView>(R.id.title)
    val subtitleView: TextView = itemView.findViewById<TextView>(R.id.subtitle)
    val activationImageView: ImageView = itemView.findViewById<ImageView>(R.id.activationImage)

    private var animator: ViewPropertyAnimator? = null

    override fun bind(wrapperItem: FeedItemWrapper.SectionItem.ProductOfferActivation, listener: FeedListener) {
        super.bind(wrapperItem, listener)
        val item = wrapperItem.item

        imageLoader.showLogo(offerImageView, item.image)
        titleView.text = item.title
        subtitleView.text = item.subtitle

        // The item counts as activated if either the wrapper flag or the item's activation details
        // say so. For example, wrapper false and details true shows the activated icon, and clicks
        // go straight to the action.
        val activated = wrapperItem.activated
                || item.offerItemActivationDetails.activated
        // Not animated, so rebinding a recycled holder shows the final icon instead of replaying
        // the animation.
        updateActivationImage(activated, false)

        setupClickListener(wrapperItem.item, activated, listener)
    }

    private fun setupClickListener(
        item: ContentFeedItemProductOfferActivation,
        activated: Boolean,
        listener: FeedListener
    ) {
        itemView.setOnClickListener {
            // activated is captured at bind time, so this branch stays fixed until the next bind
            // or the handler replacement below.
            if (!activated) {
                // Ignore clicks while the animation is playing
                itemView.setOnClickListener(null)

                // Play animation, notify the caller when the animation is done
                updateActivationImage(true, true) {

                    // Activation and the action are reported only from the final end action.
                    // ViewPropertyAnimator skips end actions on cancel, so a recycle mid-animation
                    // leaves the click handler null until the next bind.
                    listener.activateProductOffer(item.offerItemActivationDetails)
                    listener.onFeedItemActionClicked(
                        item.action,
                        item.analytics
                    )

                    // Reset the click listener to its original state
                    itemView.setOnClickListener {
                        listener.onFeedItemActionClicked(
                            item.action,
                            item.analytics
                        )
                    }
                }
            } else {
                listener.onFeedItemActionClicked(
                    item.action,
                    item.analytics
                )
            }
        }
    }

    /**
     * Returns null when nothing has been bound yet; otherwise a single impression with the item id
     * and analytics.
     */
    override fun getVisibleImpressions() = lastWrapperItem?.item?.let { item ->
        listOf(
            ImpressionMetadata(
                item.id,
                CONTENT_FEED_ITEM_VIEW_EVENT_NAME,
                null,
                item.analytics
            )
        )
    }

    override fun recycle() {
        super.recycle()
        // Cancel animator to cleanly pick up if we get recycled
        animator?.cancel()
    }

    /**
     * Update the icon in the activation area to show activating / activated state
     */
    private fun updateActivationImage(
        activated: Boolean,
        animated: Boolean,
        onAnimationEnd: (() -> Unit)? = null
    ) {
        // Cancel animator if in progress
        animator?.cancel()

        // Reset scale from previous animations
        activationImageView.apply {
            // A cancelled animation can leave the icon at scale 0, which is invisible, so every
            // update starts from full size.
            scaleX = 1f
            scaleY = 1f
        }

        if (activated) {
            if (animated) {
                animateActivation(onAnimationEnd)
            } else {
                activationImageView.setImageResource(R.drawable.dosh_product_offer_activated)
            }
        } else {
            activationImageView.setImageResource(R.drawable.dosh_product_offer_activate)
        }
    }

    private fun animateActivation(onAnimationEnd: (() -> Unit)?) {
        // First phase shrinks the icon to nothing over 125 ms. The second phase springs it back
        // over 300 ms, about 425 ms in all.
        val animator = activationImageView.animate().apply {
            duration = 125
            scaleX(0f)
            scaleY(0f)
        }

        animator.withEndAction {
            activationImageView.animate()
                .apply {
                    duration = 300
                    interpolator = SpringInterpolator(0.6f)
                    scaleX(1f)
                    scaleY(1f)

                    // The drawable is swapped while the icon is at scale 0, so the change itself
                    // is never seen.
                    activationImageView.setImageResource(R.drawable.dosh_product_offer_activated)
                    withEndAction {
                        onAnimationEnd?.invoke()
                        // Cleared once the whole sequence ends, so later cancels have nothing to
                        // stop.
                        this@ProductOfferActivationViewHolder.animator = null
                    }
                    start()
                    // The field now points at the second phase, so a cancel during the spring
                    // still reaches the running animation.
                    this@ProductOfferActivationViewHolder.animator = this
                }
        }.start()

        this.animator = animator
    }

    companion object {
        fun create(
            layoutInflater: LayoutInflater,
            parent: ViewGroup,
            imageLoader: DoshImageProcessorWrapper = GlideImageProcessWrapper()
        ): ProductOfferActivationViewHolder {
            // attachToRoot is false because the RecyclerView attaches holder views itself.
            val view = layoutInflater.inflate(
                R.layout.dosh_feed_section_item_product_offer_activation, parent, false
            )
            return ProductOfferActivationViewHolder(view, imageLoader)
        }
    }
}

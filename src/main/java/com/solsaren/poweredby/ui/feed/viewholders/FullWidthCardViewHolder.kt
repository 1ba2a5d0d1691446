/*
 * Displays a feed card as one full-width image with rounded corners, sized by the item's aspect
 * ratio, and sends the item's action and analytics to the FeedListener when tapped. Bind sets the
 * ratio, then loads the image with Glide either at once or after the next layout pass. The holder
 * also reports one content impression for the item it last bound.
 */
package com.solsaren.poweredby.ui.feed.viewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.common.extensions.dp
import com.solsaren.poweredby.ui.feed.FeedItemWrapper
import com.solsaren.poweredby.ui.feed.FeedListener
import com.solsaren.poweredby.ui.feed.ImpressionTrackingViewHolder
import com.solsaren.poweredby.ui.utils.AspectRatioImageView
import com.solsaren.poweredby.ui.utils.GlideHelper
import dosh.cae.event.ImpressionMetadata

class FullWidthCardViewHolder(itemView: View) : ImpressionTrackingViewHolder<FeedItemWrapper.FullWidthCard, FeedListener>(itemView) {
    /**
     * The inflated layout's root must itself be an AspectRatioImageView, or this cast throws when
     * the holder is built.
     */
    internal val imageView: AspectRatioImageView = itemView as AspectRatioImageView

    companion object {
        fun create(layoutInflater: LayoutInflater, parent: ViewGroup): FullWidthCardViewHolder {
            val itemView = layoutInflater.inflate(R.layout.dosh_full_width_image_card, parent, false)
            return FullWidthCardViewHolder(itemView)
        }
    }

    override fun bind(wrapperItem: FeedItemWrapper.FullWidthCard, listener: FeedListener) {
        super.bind(wrapperItem, listener)
        val item = wrapperItem.item
        imageView.aspectRatio = item.aspectRatio.ratio
        // Load the image once the view has been laid out
        if (ViewCompat.isLaidOut(imageView) && !imageView.isLayoutRequested) {
            Glide.with(imageView)
                    .load(item.cardImage.url)
                    .transform(MultiTransformation(GlideHelper.getTransformationForScalingMode(item.cardImage.scalingMode), RoundedCorners(17.dp)))
                    .into(imageView)
        } else {
            imageView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    // Unregistering on the first callback makes each deferred listener load the
                    // image once, not on every later layout change.
                    v.removeOnLayoutChangeListener(this)
                    Glide.with(imageView)
                            .load(item.cardImage.url)
                            .transform(MultiTransformation(GlideHelper.getTransformationForScalingMode(item.cardImage.scalingMode), RoundedCorners(17.dp)))
                            .into(imageView)
                }
            })
        }
        itemView.setOnClickListener {
            listener.onFeedItemActionClicked(item.action, item.analytics)
        }
    }

    override fun getVisibleImpressions(): List<ImpressionMetadata>? {
        // This is null until a bind has stored an item. After that it holds one impression with
        // the item's id and analytics, and null as the third argument.
        return lastWrapperItem?.item?.let { feedItem ->
            listOf(ImpressionMetadata(feedItem.id, ImpressionTrackingViewHolder.CONTENT_FEED_ITEM_VIEW_EVENT_NAME, null, feedItem.analytics))
        }
    }
}

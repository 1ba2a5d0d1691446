/*
 * Shows a feed entry as a rounded image card with an optional caption. create inflates the card
 * layout. bind loads the image, shows or hides the caption, and routes clicks to the listener with
 * the item's action and analytics. getVisibleImpressions reports one feed-item view impression for
 * the item held in the base class's lastWrapperItem.
 */
package com.solsaren.poweredby.ui.feed.viewholders.items

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.common.extensions.gone
import com.solsaren.poweredby.ui.common.extensions.dp
import com.solsaren.poweredby.ui.common.extensions.visible
import com.solsaren.poweredby.ui.feed.FeedItemWrapper
import com.solsaren.poweredby.ui.feed.FeedListener
import com.solsaren.poweredby.ui.feed.ImpressionTrackingViewHolder
import com.solsaren.poweredby.ui.utils.GlideHelper
import dosh.cae.event.ImpressionMetadata
import kotlin.collections.listOf

internal class ImageCardViewHolder(itemView: View) :
  ImpressionTrackingViewHolder<FeedItemWrapper.SectionItem.ImageCard, FeedListener>(itemView) {

  private val imageView: ImageView = itemView.findViewById(R.id.image)
  private val title: TextView = itemView.findViewById(R.id.title)

  override fun bind(
    wrapperItem: FeedItemWrapper.SectionItem.ImageCard,
    listener: FeedListener
  ) {
    super.bind(wrapperItem, listener)
    val item = wrapperItem.item
    Glide
      .with(imageView)
      .load(item.cardImage.url)
      .apply(
        RequestOptions()
          .transform(
            MultiTransformation(
              GlideHelper.getTransformationForScalingMode(item.cardImage.scalingMode),
              RoundedCorners(17.dp)
            )
          )
          .placeholder(R.drawable.dosh_feed_image_card_mask)
      )
      .into(imageView)
    itemView.setOnClickListener { listener.onFeedItemActionClicked(item.action, item.analytics) }
    // A null cardText hides the caption. visible() is called on the other branch because a
    // recycled holder may have been hidden for an earlier item.
    item.cardText?.let {
      title.visible()
      title.text = it.text
    } ?: title.gone()
  }

  override fun getVisibleImpressions(): List<ImpressionMetadata>? {
    // Returns null when the base class holds no item.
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

  companion object {
    fun create(layoutInflater: LayoutInflater, parent: ViewGroup): ImageCardViewHolder {
      val view = layoutInflater.inflate(R.layout.dosh_feed_section_item_image_card, parent, false)
      return ImageCardViewHolder(view)
    }
  }
}

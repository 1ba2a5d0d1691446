/*
 * Shows a feed entry as a tinted logo next to a title. The companion create inflates the row
 * layout. bind fills that layout from the wrapped item and routes clicks to the listener.
 * getVisibleImpressions reports a single feed-item view impression for the item held in the base
 * class's lastWrapperItem.
 */
package com.solsaren.poweredby.ui.feed.viewholders.items

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.common.extensions.setScaleMode
import com.solsaren.poweredby.ui.feed.FeedItemWrapper
import com.solsaren.poweredby.ui.feed.FeedListener
import com.solsaren.poweredby.ui.feed.ImpressionTrackingViewHolder
import dosh.cae.event.ImpressionMetadata
import kotlin.collections.listOf

internal class IconTitleViewHolder(itemView: View) :
  ImpressionTrackingViewHolder<FeedItemWrapper.SectionItem.IconTitle, FeedListener>(itemView) {

  private val logoView: ImageView = itemView.findViewById(R.id.logo)
  private val titleView: TextView = itemView.findViewById(R.id.title)

  override fun bind(
    wrapperItem: FeedItemWrapper.SectionItem.IconTitle,
    listener: FeedListener
  ) {
    // Runs before the views are filled, so the base class handles this item first;
    // lastWrapperItem, read later in getVisibleImpressions, belongs to that base class.
    super.bind(wrapperItem, listener)
    val item = wrapperItem.item
    titleView.text = item.title
    Glide
      .with(logoView)
      .load(item.icon.url)
      .apply(RequestOptions().setScaleMode(item.icon.scalingMode))
      .into(logoView)
    // The tint is a fixed color applied over whatever icon loads, so every logo renders in the
    // same primary color regardless of its source colors.
    logoView.setColorFilter(ContextCompat.getColor(logoView.context, R.color.dosh_core_primary))
    // Setting a listener replaces the one from an earlier bind, so a recycled row never fires the
    // previous item's action.
    itemView.setOnClickListener { listener.onFeedItemActionClicked(item.action, item.analytics) }
  }

  override fun getVisibleImpressions(): List<ImpressionMetadata>? {
    // With no recorded item there is nothing to report, so null is returned rather than an empty
    // list.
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
    fun create(layoutInflater: LayoutInflater, parent: ViewGroup): IconTitleViewHolder {
      // attachToRoot is false: the parent supplies the layout params, and the RecyclerView
      // attaches the row itself.
      val view = layoutInflater.inflate(R.layout.dosh_feed_section_item_icon_title, parent, false)
      return IconTitleViewHolder(view)
    }
  }
}

/*
 * Shows a feed entry as a large icon with an optional title and subtitle. bind hides whichever
 * text is null and sets the subtitle's top margin based on whether a title sits above it. It then
 * loads the icon, adds a ripple and forwards clicks with the item's action and analytics.
 * getVisibleImpressions reports one feed-item view impression for the item in lastWrapperItem, and
 * create inflates the row without attaching it.
 */
package com.solsaren.poweredby.ui.feed.viewholders.items

import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.updateLayoutParams
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.common.extensions.addRipple
import com.solsaren.poweredby.ui.common.extensions.gone
import com.solsaren.poweredby.ui.common.extensions.setScaleMode
import com.solsaren.poweredby.ui.common.extensions.visible
import com.solsaren.poweredby.ui.feed.FeedItemWrapper
import com.solsaren.poweredby.ui.feed.FeedListener
import com.solsaren.poweredby.ui.feed.ImpressionTrackingViewHolder
import dosh.cae.event.ImpressionMetadata
import kotlin.collections.listOf

internal class LargeIconViewHolder(itemView: View) :
  ImpressionTrackingViewHolder<FeedItemWrapper.SectionItem.LargeIcon, FeedListener>(itemView) {

  private val iconView: ImageView = itemView.findViewById(R.id.icon)
  private val titleView: TextView = itemView.findViewById(R.id.title)
  private val subtitleView: TextView = itemView.findViewById(R.id.subtitle)

  override fun bind(
    wrapperItem: FeedItemWrapper.SectionItem.LargeIcon,
    listener: FeedListener
  ) {
    super.bind(wrapperItem, listener)
    val item = wrapperItem.item
    // Both branches set visibility explicitly, since a recycled holder may still carry the state
    // of an earlier item.
    item.title?.let {
      titleView.text = it
      titleView.visible()
    } ?: titleView.gone()
    item.subtitle?.let {
      subtitleView.text = it
      subtitleView.visible()
      // The margin is recomputed on every bind because the same holder can show an item with a
      // title and later one without.
      subtitleView.updateLayoutParams<ViewGroup.MarginLayoutParams> {
        topMargin = getSubtitleTopMargin(item.title, itemView.context.resources)
      }
    } ?: subtitleView.gone()

    Glide
      .with(itemView.context)
      .load(item.icon.url)
      .apply(RequestOptions().setScaleMode(item.icon.scalingMode))
      .into(iconView)
    itemView.addRipple()
    itemView.setOnClickListener { listener.onFeedItemActionClicked(item.action, item.analytics) }
  }

  override fun getVisibleImpressions(): List<ImpressionMetadata>? {
    // Null when the base class holds no item, so no impression is reported.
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

  /**
   * The item may contain both title and a subtitle, or just the subtitle without title.
   * Therefore the top margin for the subtitle needs to be adjusted
   */
  private fun getSubtitleTopMargin(title: String?, resources: Resources): Int {
    // A null title selects the icon margin; any non-null title, even an empty one, selects the
    // subtitle margin. getDimension returns pixels as a float and toInt truncates, so 12.75 px
    // becomes 12.
    return if (title == null) {
      resources.getDimension(R.dimen.dosh_large_icon_margin).toInt()
    } else {
      resources.getDimension(R.dimen.dosh_large_icon_subtitle_top_margin).toInt()
    }
  }

  companion object {
    fun create(layoutInflater: LayoutInflater, parent: ViewGroup): LargeIconViewHolder {
      // attachToRoot is false: the parent only supplies the layout params, and the RecyclerView
      // adds the row itself.
      val view = layoutInflater.inflate(R.layout.dosh_feed_section_item_large_icon, parent, false)
      return LargeIconViewHolder(view)
    }
  }
}

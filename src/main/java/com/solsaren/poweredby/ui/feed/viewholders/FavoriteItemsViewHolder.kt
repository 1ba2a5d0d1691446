/*
 * Binds one favorited brand into a feed row: its logo, title, favorite heart, instant-offer badge
 * and a details line. bind reads wrapperItem.item and sets the heart drawable and enabled state.
 * It then chooses between two layouts. With fewer than one offer, the row is dimmed and the
 * details are hidden. Otherwise it builds an optional colored offer-count prefix and hands it,
 * with additionalInfo, to bindAdditionalDetails. Heart and row clicks are forwarded to the
 * FeedListener given to bind, and getVisibleImpressions reports a single impression for the last
 * bound item.
 */
package com.solsaren.poweredby.ui.feed.viewholders

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.common.BrandInfoViewHolderHelperUtil
import com.solsaren.poweredby.ui.common.DoshLogoImageView
import com.solsaren.poweredby.ui.common.extensions.gone
import com.solsaren.poweredby.ui.common.extensions.visible
import com.solsaren.poweredby.ui.favorites.HeartAnimatorHelper
import com.solsaren.poweredby.ui.feed.FeedItemWrapper
import com.solsaren.poweredby.ui.feed.FeedListener
import com.solsaren.poweredby.ui.feed.ImpressionTrackingViewHolder
import dosh.cae.event.ImpressionMetadata
import dosh.core.SectionContentItem.ContentFeedItemBrandInfo
import dosh.core.model.Image

class FavoriteItemsViewHolder(itemView: View) :
    ImpressionTrackingViewHolder<FeedItemWrapper.FavoritedItem, FeedListener>(itemView) {

    val brandLogo: DoshLogoImageView = itemView.findViewById(R.id.logo)
    val locationDetails: TextView = itemView.findViewById(R.id.locationDetails)
    val unFavorite: ImageView = itemView.findViewById(R.id.favoriteButton)
    val name: TextView = itemView.findViewById(R.id.brandName)
    val instantOfferView = itemView.findViewById<TextView>(R.id.instantOffer)
    /**
     * Resolved on first use and then cached for the life of this holder, so the color lookup runs
     * at most once even across many binds.
     */
    private val primaryColor: Int by lazy {
        ContextCompat.getColor(
            itemView.context,
            R.color.dosh_core_primary
        )
    }

    override fun bind(wrapperItem: FeedItemWrapper.FavoritedItem, listener: FeedListener) {
        super.bind(wrapperItem, listener)
        val item = wrapperItem.item

        // Only an explicit true starts the heart animation; false, or null if the type allows it,
        // skips it.
        if (item.shouldAnimate == true) HeartAnimatorHelper.getHeartAnimatorSet(unFavorite).start()

        val favoriteHeart = if (item.isFavorite) {
            ContextCompat.getDrawable(itemView.context, R.drawable.dosh_heart_favorited)
        } else {
            ContextCompat.getDrawable(itemView.context, R.drawable.dosh_heart_favorite)
        }

        // ContextCompat.getDrawable may return null; in that case the heart keeps whatever
        // drawable it showed before.
        favoriteHeart?.let { unFavorite.setImageDrawable(favoriteHeart) }

        bindLogo(item.logo)
        bindTitle(item.title)

        // Zero or negative counts take the dimmed branch. Holders are reused across items, so the
        // else branch resets every alpha to 1 and re-shows the views a previous dimmed bind hid.
        if (item.numberOfOffers < 1) {
            brandLogo.alpha = 0.5f
            name.visible()
            name.text = item.title
            name.alpha = 0.5f
            locationDetails.gone()
            instantOfferView.gone()
        } else {
            brandLogo.alpha = 1f
            name.alpha = 1f
            locationDetails.alpha = 1f
            locationDetails.visible()
            name.visible()
            bindInstantOffer(item.hasInstantOffer)
            // builder stays null when shouldShowNumberOfOffers rejects the count;
            // bindAdditionalDetails then falls back to additionalInfo alone.
            val builder =
                if (BrandInfoViewHolderHelperUtil.shouldShowNumberOfOffers(item.numberOfOffers)) {
                    SpannableStringBuilder().apply {
                        append(
                            itemView.context.resources.getQuantityString(
                                R.plurals.dosh_no_offers,
                                item.numberOfOffers,
                                item.numberOfOffers
                            )
                        )
                        // The span covers only the count text present so far. INCLUSIVE_EXCLUSIVE
                        // means text appended later at the end (delimiter, additionalInfo) stays
                        // uncolored.
                        setSpan(
                            ForegroundColorSpan(primaryColor),
                            0,
                            length,
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                        )
                        if (BrandInfoViewHolderHelperUtil.shouldDelimiterAfterNumberOfOffers(
                                item.numberOfOffers, item.additionalInfo
                            )
                        ) {
                            append(itemView.context.getString(R.string.dosh_offer_number_delimiter))
                        }
                    }
                } else {
                    null
                }
            bindAdditionalDetails(
                item.additionalInfo,
                builder
            )
        }

        // A non-favorited item gets a gray, disabled heart; a favorited one clears the filter, so
        // a recycled gray heart does not carry over.
        if (!item.isFavorite) {
            unFavorite.isEnabled = false
            unFavorite.setColorFilter(Color.GRAY)
        } else {
            unFavorite.isEnabled = true
            unFavorite.colorFilter = null
        }

        // The lambda captures this bind's item, so each rebind replaces the previous click target.
        unFavorite.setOnClickListener {
            listener.onFavoriteSelected(item.id, item.title)
        }

        itemView.setOnClickListener {
            // No analytics list is passed for a row click, unlike the featured carousel.
            listener.onFeedItemActionClicked(wrapperItem.item.action, null)
        }

        brandLogo.clipToOutline = true
    }

    /**
     * With no image, the bitmap is cleared so a recycled row never shows the previous brand's
     * logo.
     */
    private fun bindLogo(source: Image?) {
        if (source != null) {
            brandLogo.loadLogo(source.url, source.scalingMode)
        } else {
            brandLogo.logo.setImageBitmap(null)
        }
    }

    private fun bindInstantOffer(hasInstantOffer: Boolean) {
        if (hasInstantOffer) {
            instantOfferView.visible()
        } else {
            instantOfferView.gone()
        }
    }

    private fun bindTitle(title: String) {
        name.text = title
    }

    /**
     * Three outcomes: with a builder, additionalInfo is appended after the count and any
     * delimiter; with only additionalInfo, it is shown as is; with neither, the details line is
     * hidden. For example, a builder holding just the count and a null additionalInfo shows the
     * count alone.
     */
    private fun bindAdditionalDetails(
        additionalInfo: CharSequence?,
        builder: SpannableStringBuilder? = null
    ) {
        if (builder != null) {
            additionalInfo?.let { builder.append(it) }
            locationDetails.visible()
            locationDetails.text = builder
        } else if (additionalInfo != null) {
            locationDetails.visible()
            locationDetails.text = additionalInfo
        } else {
            locationDetails.gone()
        }
    }

    /**
     * Returns null until an item has been bound; otherwise one ImpressionMetadata with the item's
     * id, CONTENT_FEED_ITEM_VIEW_EVENT_NAME and its analytics.
     */
    override fun getVisibleImpressions(): List<ImpressionMetadata>? =
        lastWrapperItem?.item?.let { item ->
            listOf(
                ImpressionMetadata(
                    item.id,
                    CONTENT_FEED_ITEM_VIEW_EVENT_NAME,
                    null,
                    item.analytics
                )
            )
        }

    companion object {
        fun create(layoutInflater: LayoutInflater, parent: ViewGroup): FavoriteItemsViewHolder {
            // attachToRoot is false: parent supplies layout params, and RecyclerView attaches the
            // view itself.
            val view = layoutInflater.inflate(R.layout.dosh_item_favorites_feed, parent, false)
            return FavoriteItemsViewHolder(view)
        }
    }
}

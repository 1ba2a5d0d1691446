/*
 * Renders a feed item made of an optional title, a list of card-type images, supported-card text
 * and an optional action link. bind fills the header views and gives the inner adapter one
 * combined list of image and supported-flag pairs. Assigning that list redraws every row, and each
 * row loads its image with Glide and dims and strikes through unsupported cards. Impressions are
 * built from lastWrapperItem, which comes from the base class.
 */
package com.solsaren.poweredby.ui.feed.viewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.solsaren.poweredby.R
import com.solsaren.poweredby.core.extensions.setScaleMode
import com.solsaren.poweredby.ui.common.extensions.gone
import com.solsaren.poweredby.ui.common.extensions.visible
import com.solsaren.poweredby.ui.feed.FeedItemWrapper
import com.solsaren.poweredby.ui.feed.FeedListener
import com.solsaren.poweredby.ui.feed.ImpressionTrackingViewHolder

import dosh.cae.event.ImpressionMetadata
import dosh.core.model.Image

class CardTypeInfoViewHolder(itemView: View) : ImpressionTrackingViewHolder<FeedItemWrapper.CardTypeInfo, FeedListener>(itemView) {
    private val titleView: TextView = itemView.findViewById(R.id.title)
    private val cardsRecyclerView: RecyclerView = itemView.findViewById(R.id.cardsRecyclerView)
    private val supportedCardsText: TextView = itemView.findViewById(R.id.supportedCardsText)
    private val actionText: TextView = itemView.findViewById(R.id.actionText)

    /**
     * One adapter per outer holder, attached once in init, so later binds only swap its data.
     */
    private val cardTypeAdapter = CardTypeAdapter()

    init {
        cardsRecyclerView.adapter = cardTypeAdapter
    }

    override fun bind(wrapperItem: FeedItemWrapper.CardTypeInfo, listener: FeedListener) {
        super.bind(wrapperItem, listener)

        wrapperItem.title.let {
            // A null or empty title hides the view. The else branch must call visible() again
            // because a recycled holder may have hidden it for an earlier item.
            if (it.isNullOrEmpty()) {
                titleView.gone()
            } else {
                titleView.visible()
                titleView.text = it
            }
        }

        supportedCardsText.text = wrapperItem.supportedCardText

        // Supported images come first, then unsupported ones, each keeping its order. For example,
        // supported [a, b] and unsupported [c] give [(a, true), (b, true), (c, false)].
        cardTypeAdapter.supportCardTypeStates = wrapperItem.supportedCardsImages.map { Pair(it, true) } +
                wrapperItem.unsupportedCardsImages.map { Pair(it, false) }

        wrapperItem.actionButton?.let {
            actionText.visible()
            actionText.text = it.title
            // The listener is replaced on every bind, so a recycled row never fires an earlier
            // item's deep link. Inside the lambda, it is the action button.
            actionText.setOnClickListener { _ ->
                listener.onDeepLinkAction(it.action)
            }
        } ?: run {
            actionText.gone()
        }
    }

    override fun getVisibleImpressions(): List<ImpressionMetadata>? {
        // Returns null until an item has been bound. Otherwise it returns one impression with the
        // item id, the view event name and its analytics.
        return lastWrapperItem?.let {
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

    private class CardTypeAdapter : RecyclerView.Adapter<CardTypeViewHolder>() {
        var supportCardTypeStates = emptyList<Pair<Image, Boolean>>()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardTypeViewHolder {
            return CardTypeViewHolder.create(parent)
        }

        override fun onBindViewHolder(holder: CardTypeViewHolder, position: Int) {
            val (cardType, isSupported) = supportCardTypeStates[position]

            holder.bind(
                cardType,
                isSupported
            )
        }

        override fun getItemCount(): Int {
            return supportCardTypeStates.size
        }
    }

    private class CardTypeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val supportedCardImage: ImageView = itemView.findViewById(R.id.supportedCardImage)
        private val cardStrikeThrough: FrameLayout = itemView.findViewById(R.id.cardStrikeThrough)

        init {
            // Clips the image to the view's outline, so its shape follows the layout's background.
            supportedCardImage.clipToOutline = true
        }

        fun bind(image: Image, isSupported: Boolean) {
            // Clearing the bitmap first stops a recycled row from showing the previous card while
            // Glide loads the new one.
            supportedCardImage.setImageBitmap(null)

            Glide
                .with(supportedCardImage)
                .load(image.url)
                .setScaleMode(image.scalingMode)
                .into(supportedCardImage)

            // Both branches set alpha and strike-through visibility, so no state carries over
            // between rows. Unsupported cards are drawn at half opacity.
            if (isSupported) {
                supportedCardImage.alpha = SUPPORTED_ALPHA
                cardStrikeThrough.gone()
            } else {
                supportedCardImage.alpha = NON_SUPPORTED_ALPHA
                cardStrikeThrough.visible()
            }
        }

        companion object {
            private const val SUPPORTED_ALPHA = 1f
            private const val NON_SUPPORTED_ALPHA = 0.5f

            fun create(parent: ViewGroup): CardTypeViewHolder {
                val layoutInflater = LayoutInflater.from(parent.context)
                // attachToRoot is false because the RecyclerView adds the row view itself.
                val itemView = layoutInflater
                    .inflate(R.layout.dosh_supported_card_layout, parent, false)

                return CardTypeViewHolder(itemView)
            }
        }
    }

    companion object {
        fun create(
            layoutInflater: LayoutInflater,
            parent: ViewGroup
        ): CardTypeInfoViewHolder {
            // Inflated without attaching, because the RecyclerView adds the returned holder's view
            // itself.
            val itemView = layoutInflater.inflate(
                R.layout.dosh_feed_section_item_card_type_info,
                parent,
                false
            )

            return CardTypeInfoViewHolder(itemView)
        }
    }
}

/*
 * Shows a feed section with a brand map of clustered markers, an optional title row with an action
 * button, and a blurred overlay that asks for location permission when it is missing. bind passes
 * the wrapper's clusters, zoom and center to the map. It also wires clicks to the listener: either
 * the offers-map deep link, carrying the wrapper's venues, or a location permission request.
 * getVisibleImpressions reads lastWrapperItem to report one feed-item impression plus one
 * offer-viewed impression per venue. create inflates the section layout without attaching it to
 * the parent.
 */
package com.solsaren.poweredby.ui.feed.viewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat

import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.common.brandmap.BrandMapView
import com.solsaren.poweredby.ui.common.extensions.changeTextColorToActionButtonColors
import com.solsaren.poweredby.ui.common.extensions.gone
import com.solsaren.poweredby.ui.common.extensions.visible
import com.solsaren.poweredby.ui.feed.FeedItemWrapper
import com.solsaren.poweredby.ui.feed.FeedListener
import com.solsaren.poweredby.ui.feed.ImpressionTrackingViewHolder

import dosh.cae.event.ImpressionMetadata
import dosh.cae.spec.generated.OffersSpec.OfferViewed
import dosh.cae.spec.generated.OffersSpec.Source
import dosh.core.deeplink.DeepLinkAction
import dosh.core.model.UrlAction

class MapItemViewHolder(itemView: View) :
    ImpressionTrackingViewHolder<FeedItemWrapper.MapItem, FeedListener>(itemView) {
    /**
     * Views are looked up once per holder. Because the holder is rebound to different items, every
     * bind must reset visibility and click listeners itself.
     */
    private val brandMapView: BrandMapView = itemView.findViewById(R.id.brandMapView)
    private val blurView: View = itemView.findViewById(R.id.blurView)
    private val blurTitle: TextView = itemView.findViewById(R.id.blurTitle)
    private val enableLocationButton: Button = itemView.findViewById(R.id.enableLocationButton)
    private val txtTitle: TextView = itemView.findViewById(R.id.title)
    private val txtActionButton: TextView = itemView.findViewById(R.id.actionButton)
    private val constraintTitle: LinearLayoutCompat = itemView.findViewById(R.id.titleLayout)

    init {
        // The map is initialised once per holder, not per bind, so later binds only replace the
        // clusters and callback.
        brandMapView.init()
    }

    override fun bind(wrapperItem: FeedItemWrapper.MapItem, listener: FeedListener) {
        super.bind(wrapperItem, listener)
        // The callback is replaced on every bind so it reports the current item's cluster items,
        // passed as a new mutable set.
        brandMapView.onMarkersReady = { listener.onMapMarkersReady(wrapperItem.clusterItems.toMutableSet()) }
        brandMapView.updateClusters(wrapperItem.clusterItems, wrapperItem.zoomLevel, wrapperItem.center)

        setTitle(wrapperItem, listener)
        // Both branches set itemView's click listener, so a rebound holder never keeps the
        // previous item's card action.
        if (wrapperItem.isLocationPermitted) {
            blurView.gone()
            blurTitle.gone()
            enableLocationButton.gone()

            itemView.setOnClickListener {
                // Only an OffersMap deep link is forwarded, with its venues replaced by the
                // wrapper's venues. Any other link type, or a missing action button, yields null,
                // and that null is still passed to onDeepLinkAction.
                listener.onDeepLinkAction(
                    wrapperItem.actionButton?.action?.deepLinkAction
                        ?.let { it as? DeepLinkAction.OffersMap }
                        ?.copy(venues = wrapperItem.venues)
                        ?.let { UrlAction(it, wrapperItem.actionButton?.action?.analytics) }
                )
            }

        } else {
            blurView.visible()
            blurTitle.visible()
            enableLocationButton.visible()
            itemView.setOnClickListener {
                listener.requestLocationPermission()
            }
            // This listener is set only here. In the permitted branch the button is gone, so the
            // earlier listener can't be clicked.
            enableLocationButton.setOnClickListener {
                listener.requestLocationPermission()
            }
        }
    }

    /**
     * Without a section title the whole row is hidden and the title and button views keep their
     * previous state.
     */
    private fun setTitle(wrapperItem: FeedItemWrapper.MapItem, listener: FeedListener) {
        // gone constraint layout if sectionTitle is not set
        if (!wrapperItem.hasSectionTitle()) {
            constraintTitle.gone()
            return
        }
        constraintTitle.visible()
        // The title and the button are each hidden when null, so a rebound row never shows the
        // previous item's text.
        wrapperItem.title?.let {
            txtTitle.visible()
            txtTitle.text = it
        } ?: kotlin.run { txtTitle.gone() }

        wrapperItem.actionButton?.let { actionButton ->
            txtActionButton.visible()
            txtActionButton.text = actionButton.title

            txtActionButton.changeTextColorToActionButtonColors()

            // Same OffersMap-only mapping as the card click, but it reads the captured
            // actionButton instead of the wrapper's.
            txtActionButton.setOnClickListener {
                listener.onDeepLinkAction(
                    actionButton.action.deepLinkAction
                        ?.let { it as? DeepLinkAction.OffersMap }
                        ?.copy(venues = wrapperItem.venues)
                        ?.let { UrlAction(it, actionButton.action.analytics) }
                )
            }
        } ?: kotlin.run { txtActionButton.gone() }
    }

    override fun getVisibleImpressions(): List<ImpressionMetadata>? {
        // The feed-item entry comes first, then one entry per venue in list order; for example,
        // two venues give three entries. With no lastWrapperItem the result is an empty list, not
        // null.
        val list = mutableListOf<ImpressionMetadata>()
        lastWrapperItem?.let { wrapper ->
            list.add(
                ImpressionMetadata(
                    id = wrapper.id,
                    event = CONTENT_FEED_ITEM_VIEW_EVENT_NAME,
                    analytics = wrapper.analytics
                )
            )

            wrapper.venues.forEach {
                // A missing cashback is reported as amount 0 and an empty type. offerCategoryName
                // is filled with the offer id.
                val event = OfferViewed(
                    brandName = it.brand.name,
                    cashbackAmount = it.offer.cashBack?.analyticAmount ?: 0f,
                    offerCategoryName = it.offer.id,
                    cashbackType = it.offer.cashBack?.analyticType ?: "",
                    offerLocation = Source.CATEGORY_MAP,
                )

                list.add(
                    ImpressionMetadata(
                        id = it.offer.id,
                        event = event.name,
                        attributes = event.attributes.toList()
                    )
                )
            }
        }

        return list
    }

    companion object {
        fun create(layoutInflater: LayoutInflater, parent: ViewGroup): MapItemViewHolder {
            // attachToRoot is false because the RecyclerView attaches the item view itself.
            val itemView = layoutInflater.inflate(R.layout.dosh_feed_section_map, parent, false)
            return MapItemViewHolder(itemView)
        }
    }

}

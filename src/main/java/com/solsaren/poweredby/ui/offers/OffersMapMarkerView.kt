/*
 * Builds the view for one offer marker and reports through ImageReadyCallback when the marker can
 * go on the map. The view is inflated, measured at fixed getDp sizes and laid out once in the
 * constructor, so it has real dimensions without ever being attached to a window. Binding offer
 * data fills the cashback text, then loads the brand logo and calls back whether that load
 * succeeds or fails. Binding a location calls back at once with no offer data.
 */
package com.solsaren.poweredby.ui.offers

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.common.extensions.getDp
import com.solsaren.poweredby.ui.common.logo.LogoBitmapLoader
import dosh.core.Location
import dosh.core.model.OffersMapMarkerData

class OffersMapMarkerView(context: Context, zIndex: Float) {

    private val priceView: TextView
    private val logoImageView: ImageView
    val itemView: View = LayoutInflater.from(context).inflate(R.layout.dosh_offers_map_marker, null)

    private val bitmapLoader: LogoBitmapLoader by lazy { LogoBitmapLoader() }

    interface ImageReadyCallback {
        fun attachOfferMarkerToMap(offersMapMarkerData: OffersMapMarkerData?, userLocation: Location? = null, markerView: OffersMapMarkerView)
    }

    init {
        // EXACTLY specs force this size whatever the content, and the layout call that follows
        // gives the view its bounds.
        itemView.measure(
            View.MeasureSpec.makeMeasureSpec(
                99.getDp(),
                View.MeasureSpec.EXACTLY
            ), View.MeasureSpec.makeMeasureSpec(65.getDp(), View.MeasureSpec.EXACTLY)
        )

        itemView.layout(
            0,
            0, itemView.measuredWidth, itemView.measuredHeight
        )

        priceView = itemView.findViewById(R.id.price)
        logoImageView = itemView.findViewById(R.id.logo)
    }

    fun bindTo(offersMapMarkerData: OffersMapMarkerData, imageReadyCallback: ImageReadyCallback) {
        val display =  offersMapMarkerData.brandOfferNearbyDetails.cashBack?.display
        // With no cashback text the method returns before any callback, so no marker is attached
        // for this offer.
        if (display.isNullOrEmpty()) {
            return
        }

        priceView.text = display

        // With no icon the price is set but the callback never fires.
        val icon = offersMapMarkerData.icon ?: return

        val context = logoImageView.context
        // Both outcomes attach the marker, and on failure the logo view keeps whatever drawable it
        // already had.
        bitmapLoader
            .loadMapLogoBitmap(
                context,
                icon.url,
                {
                    logoImageView.setImageDrawable(it)
                    imageReadyCallback.attachOfferMarkerToMap(offersMapMarkerData = offersMapMarkerData, markerView = this)
                },
                {
                    imageReadyCallback.attachOfferMarkerToMap(offersMapMarkerData = offersMapMarkerData, markerView = this)
                }
            )
    }


    fun bindTo(userLocation: Location?, imageReadyCallback: ImageReadyCallback) {
        // Text and logo are skipped, and the location is passed with null offer data.
        imageReadyCallback.attachOfferMarkerToMap(offersMapMarkerData = null, userLocation = userLocation, markerView = this)
    }
}

/*
 * Renders the row shown when location is unavailable. The enable location container appears only
 * when the wrapper asks for a permission request or for enabling location. The button tap is
 * routed to the matching listener callback, checking the flags again when it is clicked.
 */
package com.solsaren.poweredby.ui.offers.nearby

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.common.extensions.gone
import com.solsaren.poweredby.ui.common.extensions.visible
import dosh.core.ui.common.adapter.GenericViewHolder

class NearbyOffersLocationViewHolder(itemView: View) :
        GenericViewHolder<NearbyOffersWrapper.DisabledLocation, NearbyOffersListener>(itemView) {

    companion object {
        fun create(layoutInflater: LayoutInflater, parent: ViewGroup) =
                NearbyOffersLocationViewHolder(layoutInflater.inflate(R.layout.dosh_main_offer_disabled_location, parent, false))
    }

    private val enableLocationView: LinearLayout = itemView.findViewById(R.id.locationsContainer)
    private val enableLocationButton: Button = itemView.findViewById(R.id.enableLocationButton)

    override fun bind(wrapperItem: NearbyOffersWrapper.DisabledLocation, listener: NearbyOffersListener) {
        super.bind(wrapperItem, listener)

        // If neither flag is set, the whole container is hidden and no click listener is installed
        // on this bind.
        if (wrapperItem.showEnableLocation || wrapperItem.showRequestLocationPermission) {
            enableLocationView.visible()
            enableLocationButton.setOnClickListener {
                // Permission takes precedence. For example, with both flags true, the tap requests
                // permission rather than enabling location.
                if (wrapperItem.showRequestLocationPermission) {
                    listener.requestLocationPermission()
                } else {
                    listener.enableLocation()
                }
            }
        } else {
            enableLocationView.gone()
        }
    }
}

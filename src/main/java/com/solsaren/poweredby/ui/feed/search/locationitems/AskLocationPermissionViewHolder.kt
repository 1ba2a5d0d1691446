/*
 * Shows a list row prompting the user to grant location permission, reusing the location search
 * cell layout. create inflates the row, the init block fills its fixed title and subtitle once,
 * and bind makes a click anywhere on the row call the listener's permission request.
 */
package com.solsaren.poweredby.ui.feed.search.locationitems

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.solsaren.poweredby.R

import dosh.core.ui.common.adapter.GenericViewHolder

internal class AskLocationPermissionViewHolder(
    itemView: View
) : GenericViewHolder<LocationItemWrapper.AskLocationPermission, LocationItemListener>(itemView) {

    private val titleView: TextView = itemView.findViewById(R.id.title)
    private val subtitleView: TextView = itemView.findViewById(R.id.subtitle)

    init {
        titleView.setText(R.string.current_location)
        subtitleView.setText(R.string.tapToEnableLocationServices)
    }

    override fun bind(wrapperItem: LocationItemWrapper.AskLocationPermission, listener: LocationItemListener) {
        super.bind(wrapperItem, listener)
        itemView.setOnClickListener { listener.askForLocationPermissions() }
    }

    companion object {
        /**
         * Inflating with attachToRoot false takes layout params from parent without adding the row
         * to it.
         */
        fun create(layoutInflater: LayoutInflater, parent: ViewGroup): AskLocationPermissionViewHolder {
            val itemView = layoutInflater.inflate(R.layout.dosh_location_search_result_cell, parent, false)
            return AskLocationPermissionViewHolder(itemView)
        }
    }
}

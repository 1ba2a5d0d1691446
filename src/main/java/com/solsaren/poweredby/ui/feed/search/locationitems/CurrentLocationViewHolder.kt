/*
 * Shows the current-location row, whose subtitle follows the bound CurrentLocation: a fetching
 * message while no location exists, then the address text. A click passes the wrapper itself to
 * onLocationSelected, so the listener receives the location and address together.
 */
package com.solsaren.poweredby.ui.feed.search.locationitems

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.solsaren.poweredby.R

import dosh.core.ui.common.adapter.GenericViewHolder

internal class CurrentLocationViewHolder(
    itemView: View
) : GenericViewHolder<LocationItemWrapper.Result.CurrentLocation, LocationItemListener>(itemView) {

    private val titleView: TextView = itemView.findViewById(R.id.title)
    private val subtitleView: TextView = itemView.findViewById(R.id.subtitle)

    init {
        titleView.setText(R.string.current_location)
    }

    override fun bind(wrapperItem: LocationItemWrapper.Result.CurrentLocation, listener: LocationItemListener) {
        super.bind(wrapperItem, listener)

        // With location null the fetching string shows even if address is set. With a location but
        // a null address the subtitle is empty, so address text appears only once both are
        // present.
        val text = if (wrapperItem.location == null) {
            itemView.context.getString(R.string.fetchingCurrentLocation)
        } else {
            wrapperItem.address?.toString() ?: ""
        }
        subtitleView.setText(text)

        itemView.setOnClickListener { listener.onLocationSelected(wrapperItem) }
    }

    companion object {
        fun create(layoutInflater: LayoutInflater, parent: ViewGroup): CurrentLocationViewHolder {
            val itemView = layoutInflater.inflate(R.layout.dosh_location_search_result_cell, parent, false)
            return CurrentLocationViewHolder(itemView)
        }
    }
}

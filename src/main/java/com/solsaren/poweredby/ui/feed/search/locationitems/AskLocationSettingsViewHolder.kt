/*
 * Shows a row asking the user to turn on location settings. It uses the same layout and the same
 * title and subtitle strings as the permission row, and differs only in that a click calls
 * askForLocationSettings.
 */
package com.solsaren.poweredby.ui.feed.search.locationitems

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.solsaren.poweredby.R

import dosh.core.ui.common.adapter.GenericViewHolder

internal class AskLocationSettingsViewHolder(
    itemView: View
) : GenericViewHolder<LocationItemWrapper.AskLocationSettings, LocationItemListener>(itemView) {

    private val titleView: TextView = itemView.findViewById(R.id.title)
    private val subtitleView: TextView = itemView.findViewById(R.id.subtitle)

    /**
     * The text is set once at construction because it does not depend on the bound item, and bind
     * only replaces the click handler.
     */
    init {
        titleView.setText(R.string.current_location)
        subtitleView.setText(R.string.tapToEnableLocationServices)
    }

    override fun bind(wrapperItem: LocationItemWrapper.AskLocationSettings, listener: LocationItemListener) {
        super.bind(wrapperItem, listener)
        itemView.setOnClickListener { listener.askForLocationSettings() }
    }

    companion object {
        fun create(layoutInflater: LayoutInflater, parent: ViewGroup): AskLocationSettingsViewHolder {
            val itemView = layoutInflater.inflate(R.layout.dosh_location_search_result_cell, parent, false)
            return AskLocationSettingsViewHolder(itemView)
        }
    }
}

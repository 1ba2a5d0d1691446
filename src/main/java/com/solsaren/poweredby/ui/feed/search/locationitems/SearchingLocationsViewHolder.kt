/*
 * Shows a placeholder row that puts two fixed string resources in the title and subtitle views of
 * the search result cell layout.
 */
package com.solsaren.poweredby.ui.feed.search.locationitems

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.solsaren.poweredby.R

import dosh.core.ui.common.adapter.GenericViewHolder

class SearchingLocationsViewHolder(itemView: View) : GenericViewHolder<LocationItemWrapper.SearchingLocations, LocationItemListener>(itemView) {

    private val titleView: TextView = itemView.findViewById(R.id.title)
    private val subtitleView: TextView = itemView.findViewById(R.id.subtitle)

    /**
     * The text is set once here rather than in a bind override, because it never depends on an
     * item. No click listener is set, so a tap on this row reaches no listener.
     */
    init {
        titleView.setText(R.string.dosh_searching)
        subtitleView.setText(R.string.dosh_finding_location)
    }

    companion object {
        fun create(layoutInflater: LayoutInflater, parent: ViewGroup): SearchingLocationsViewHolder {
            val itemView = layoutInflater.inflate(R.layout.dosh_location_search_result_cell, parent, false)
            return SearchingLocationsViewHolder(itemView)
        }
    }
}

/*
 * Shows one location search result in a list row: the location's name as the title and its
 * description, or else its POI type's label, as the subtitle. A tap on the row goes to the
 * listener. create inflates the search result cell and wraps it, and bind then fills the row again
 * each time a new item is shown.
 */
package com.solsaren.poweredby.ui.feed.search.locationitems

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.solsaren.poweredby.R

import dosh.core.ui.common.adapter.GenericViewHolder

class SearchResultViewHolder(itemView: View) : GenericViewHolder<LocationItemWrapper.Result.SearchResult, LocationItemListener>(itemView) {

    private val titleView: TextView = itemView.findViewById(R.id.title)
    private val subtitleView: TextView = itemView.findViewById(R.id.subtitle)

    override fun bind(wrapperItem: LocationItemWrapper.Result.SearchResult, listener: LocationItemListener) {
        super.bind(wrapperItem, listener)
        titleView.text = wrapperItem.location.name
        // Falls back to the POI type label when the location has no description
        subtitleView.text = wrapperItem.location.description
            ?: itemView.context.getString(wrapperItem.location.poiType.textResId)
        // The click listener is replaced on every bind, so a recycled row reports the item it now
        // shows rather than an earlier one.
        itemView.setOnClickListener {
            listener.onLocationSelected(wrapperItem)
        }
    }

    companion object {
        fun create(layoutInflater: LayoutInflater, parent: ViewGroup): SearchResultViewHolder {
            // attachToRoot is false because the list attaches the row itself, and parent only
            // supplies the layout params.
            val itemView = layoutInflater.inflate(R.layout.dosh_location_search_result_cell, parent, false)
            return SearchResultViewHolder(itemView)
        }
    }
}

/*
 * Adapter for the location search list that supplies one view holder factory for each of the five
 * LocationItemWrapper kinds. Each factory defers to the matching holder's create, passing the
 * layoutInflater from GenericAdapter, and the listener given at construction is the one the
 * holders' clicks are routed to.
 */
package com.solsaren.poweredby.ui.feed.search.locationitems

import android.content.Context
import android.view.ViewGroup

import dosh.core.ui.common.adapter.GenericAdapter
import dosh.core.ui.common.adapter.GenericViewHolder

internal class LocationItemAdapter(
    context: Context,
    listener: LocationItemListener
) : GenericAdapter<LocationItemWrapper, LocationItemListener>(context, listener) {

    /**
     * Keys are the concrete leaf classes. The sealed parent Result has no entry of its own; only
     * CurrentLocation and SearchResult do, alongside the three singleton status objects.
     */
    override fun getViewHolderCreators(): Map<Class<out LocationItemWrapper>, (parent: ViewGroup) -> GenericViewHolder<out LocationItemWrapper, out LocationItemListener>> =
        hashMapOf<Class<out LocationItemWrapper>, (parent: ViewGroup) -> GenericViewHolder<out LocationItemWrapper, out LocationItemListener>>(
            LocationItemWrapper.SearchingLocations::class.java to { parent ->
                SearchingLocationsViewHolder.create(layoutInflater, parent)
            },
            LocationItemWrapper.Result.SearchResult::class.java to { parent ->
                SearchResultViewHolder.create(layoutInflater, parent)
            },
            LocationItemWrapper.AskLocationPermission::class.java to { parent ->
                AskLocationPermissionViewHolder.create(layoutInflater, parent)
            },
            LocationItemWrapper.AskLocationSettings::class.java to { parent ->
                AskLocationSettingsViewHolder.create(layoutInflater, parent)
            },
            LocationItemWrapper.Result.CurrentLocation::class.java to { parent ->
                CurrentLocationViewHolder.create(layoutInflater, parent)
            }
        )
}

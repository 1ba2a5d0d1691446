/*
 * Callbacks the location list rows invoke. Generic item clicks default to a no-op because the rows
 * shown here call the specific methods instead.
 */
package com.solsaren.poweredby.ui.feed.search.locationitems

import dosh.core.ui.common.adapter.GenericListener

interface LocationItemListener : GenericListener<LocationItemWrapper> {
    override fun onItemClicked(wrapperItem: LocationItemWrapper) {}

    fun onLocationSelected(result: LocationItemWrapper.Result)

    fun askForLocationSettings()

    fun askForLocationPermissions()
}

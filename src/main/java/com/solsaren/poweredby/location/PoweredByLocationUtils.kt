/*
 * LocationUtils implementation that reports location as already enabled and permitted and never
 * asks for permission. It stores nothing, has no last known location, and reverse-geocodes every
 * location to an address built from empty strings and null.
 */
package com.solsaren.poweredby.location

import android.app.Activity
import dosh.core.Location
import dosh.core.arch.utils.LocationUtils
import dosh.core.redux.appstate.Address
import rx.Single

class PoweredByLocationUtils : LocationUtils {
    override fun shouldRequestLocationPermission(activity: Activity): Boolean = false

    override fun locationSettingsAreEnabled(): Boolean = true

    override fun openAppSettings(activity: Activity) {
        // Not used
    }

    override fun locationPermissionGranted(): Boolean = true

    override fun canRequestLocationPermissions(): Boolean = false

    fun usersLastKnownLocation(): Location? = null

    fun storeUsersLocation(location: Location) {
        // Not used
    }

    fun reverseGeocode(location: Location): Single<Address> {
        return Single.just(Address("", null, ""))
    }
}

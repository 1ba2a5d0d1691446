/*
 * Converts Android platform locations, platform addresses and Maps LatLng points into the core
 * Location and Address models, building each new model straight from the source object's fields.
 */
package com.solsaren.poweredby.location.model

import com.google.android.gms.maps.model.LatLng
import dosh.core.Location
import dosh.core.redux.appstate.Address
import dosh.core.utils.StateNameAbbreviator

object LocationMapper {
    fun locationFrom(location: android.location.Location): Location {
        return Location(location.latitude, location.longitude)
    }

    /**
     * City and postal code are passed on as the platform Address holds them. The state is reduced
     * to its abbreviation by StateNameAbbreviator, which reads the whole platform Address.
     */
    fun addressFrom(address: android.location.Address): Address {
        return Address(
            address.locality,
            StateNameAbbreviator.getStateAbbreviation(address),
            address.postalCode
        )
    }

    fun locationFrom(latLng: LatLng): Location {
        return Location(latLng.latitude, latLng.longitude)
    }
}

package dosh.core.redux.action

import dosh.core.Location
import dosh.core.redux.DoshAction
import dosh.core.redux.appstate.Address

sealed class CoreLocationAction : DoshAction {
    data class LocationUpdated(val location: Location) : CoreLocationAction()
    /** The address found for the last location. */
    data class AddressUpdated(val address: Address?) : CoreLocationAction()
}

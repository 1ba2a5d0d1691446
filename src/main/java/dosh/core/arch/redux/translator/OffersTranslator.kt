/*
 * Reads the offers slice, the session flags and the user's last known location and address from a
 * store state.
 */
package dosh.core.arch.redux.translator

import dosh.core.Location
import dosh.core.redux.appstate.Address
import dosh.core.redux.appstate.BaseAppState
import dosh.core.redux.appstate.offers.OffersAppState

interface OffersTranslator {
    /**
     * Each getter is nullable, so a state missing the slice answers null instead of failing.
     */
    fun getOffersAppState(state: BaseAppState): OffersAppState?
    fun getNullableAuthenticationStatus(state: BaseAppState): Boolean?
    fun getOffersLocked(state: BaseAppState): Boolean?
    fun getUsersLastKnowLocation(state: BaseAppState): Location?
    fun getUsersLastKnowAddress(state: BaseAppState): Address?
}

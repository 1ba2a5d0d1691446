/*
 * Reads the offers view of a PoweredByAppState: the offers slice, the session's authentication and
 * lock flags, and the user's last known location and address. Every getter answers null when the
 * cast fails or the slice is missing.
 */
package dosh.core.arch.redux.translator

import dosh.core.redux.appstate.BaseAppState
import dosh.core.redux.appstate.PoweredByAppState

class PoweredByOffersTranslator : OffersTranslator {
    override fun getOffersAppState(state: BaseAppState) = (state as? PoweredByAppState)?.offersAppState
    /**
     * Null stands for both "not a PoweredByAppState" and "authentication not yet determined".
     */
    override fun getNullableAuthenticationStatus(state: BaseAppState) = (state as? PoweredByAppState)?.sessionAppState?.authenticated
    override fun getOffersLocked(state: BaseAppState) = (state as? PoweredByAppState)?.sessionAppState?.offersLocked
    override fun getUsersLastKnowLocation(state: BaseAppState) = (state as? PoweredByAppState)?.locationAppState?.usersLastKnownLocation
    override fun getUsersLastKnowAddress(state: BaseAppState) = (state as? PoweredByAppState)?.locationAppState?.usersLastKnownAddress
}

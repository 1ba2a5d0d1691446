/*
 * Gives the offer sharing slice only for a PoweredByAppState, null for any other state.
 */
package dosh.core.arch.redux.translator

import dosh.core.redux.appstate.BaseAppState
import dosh.core.redux.appstate.PoweredByAppState

class PoweredByOfferSharingTranslator : OfferSharingTranslator {
    override fun getOfferSharingAppState(state: BaseAppState) = (state as? PoweredByAppState)?.offerSharingAppState
}

/*
 * Reads the offer sharing slice from a store state.
 */
package dosh.core.arch.redux.translator

import dosh.core.redux.appstate.BaseAppState
import dosh.core.redux.appstate.OfferSharingAppState

interface OfferSharingTranslator {
    fun getOfferSharingAppState(state: BaseAppState): OfferSharingAppState?
}

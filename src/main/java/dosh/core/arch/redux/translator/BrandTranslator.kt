/*
 * Reads the offer interstitials slice from a store state.
 */
package dosh.core.arch.redux.translator

import dosh.core.redux.appstate.BaseAppState
import dosh.core.redux.appstate.OfferInterstitialsAppState

interface BrandTranslator {
    fun getOfferInterstitialsAppState(state: BaseAppState): OfferInterstitialsAppState?
}

package dosh.core.arch.redux.translator

import dosh.core.redux.appstate.BaseAppState
import dosh.core.redux.appstate.PoweredByAppState

/**
 * The safe cast makes any other BaseAppState give null instead of throwing.
 */
class PoweredByBrandTranslator : BrandTranslator {
    override fun getOfferInterstitialsAppState(state: BaseAppState) = (state as? PoweredByAppState)?.offerInterstitialsAppState
}

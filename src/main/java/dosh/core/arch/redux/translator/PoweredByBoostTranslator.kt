/*
 * Gives the boost slice only for a PoweredByAppState, null for any other state.
 */
package dosh.core.arch.redux.translator

import dosh.core.redux.appstate.BaseAppState
import dosh.core.redux.appstate.PoweredByAppState

class PoweredByBoostTranslator : BoostTranslator {
    override fun getBoostAppState(state: BaseAppState) = (state as? PoweredByAppState)?.boostAppState
}

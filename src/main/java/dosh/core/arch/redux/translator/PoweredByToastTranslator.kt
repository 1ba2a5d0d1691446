/*
 * Gives the error slice only for a PoweredByAppState, null for any other state.
 */
package dosh.core.arch.redux.translator

import dosh.core.redux.appstate.BaseAppState
import dosh.core.redux.appstate.PoweredByAppState

class PoweredByToastTranslator : ToastTranslator {
    override fun getErrorAppState(state: BaseAppState) = (state as? PoweredByAppState)?.errorAppState
}

/*
 * Gives the education slice only for a PoweredByAppState, null for any other state.
 */
package dosh.core.arch.redux.translator

import dosh.core.redux.appstate.BaseAppState
import dosh.core.redux.appstate.PoweredByAppState

class PoweredByEducationTranslator : EducationTranslator {
    override fun getEducationAppState(state: BaseAppState) = (state as? PoweredByAppState)?.educationAppState
}

/*
 * Reads the boost slice from a store state.
 */
package dosh.core.arch.redux.translator

import dosh.core.redux.appstate.BaseAppState
import dosh.core.redux.appstate.BoostAppState

interface BoostTranslator {
    fun getBoostAppState(state: BaseAppState): BoostAppState?
}

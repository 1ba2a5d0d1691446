/*
 * Reads the education slice from a store state.
 */
package dosh.core.arch.redux.translator

import dosh.core.redux.appstate.BaseAppState
import dosh.core.redux.appstate.EducationAppState

interface EducationTranslator {
    fun getEducationAppState(state: BaseAppState): EducationAppState?
}

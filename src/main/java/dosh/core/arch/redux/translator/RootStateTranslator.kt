/*
 * Answers app-wide questions from a store state.
 */
package dosh.core.arch.redux.translator

import dosh.core.redux.appstate.BaseAppState

interface RootStateTranslator {
    fun getProgramName(state: BaseAppState): String
    /**
     * Nullable, so callers can tell an undetermined session apart from false.
     */
    fun isAuthenticated(state: BaseAppState): Boolean?
    fun isUserUsingSandboxToken(state: BaseAppState): Boolean
    fun showPoweredByDoshMessage(state: BaseAppState): Boolean
}

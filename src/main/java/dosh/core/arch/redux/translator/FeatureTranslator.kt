/*
 * Reads the feature slice from a store state and answers per-feature on/off questions.
 */
package dosh.core.arch.redux.translator

import dosh.core.redux.appstate.BaseAppState
import dosh.core.redux.appstate.FeatureAppState

interface FeatureTranslator {
    fun getFeatureAppState(state: BaseAppState): FeatureAppState?
    fun isSearchFeatureEnabled(state: BaseAppState): Boolean
    /**
     * Plain Boolean: callers get an answer even when no feature state exists.
     */
    fun isBoostFeatureEnabled(state: BaseAppState): Boolean
}

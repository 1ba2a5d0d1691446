/*
 * Reads the feature slice of a PoweredByAppState and turns each feature's enabled flag into a
 * plain Boolean.
 */
package dosh.core.arch.redux.translator

import dosh.core.redux.appstate.BaseAppState
import dosh.core.redux.appstate.PoweredByAppState

/**
 * Features stay off until the user configuration turns them on.
 */
class PoweredByFeatureTranslator : FeatureTranslator {
    override fun getFeatureAppState(state: BaseAppState) = (state as? PoweredByAppState)?.featureAppState
    /**
     * == true turns a missing feature state, a missing search entry or a null flag into false.
     */
    override fun isSearchFeatureEnabled(state: BaseAppState) = getFeatureAppState(state)?.search?.enabled == true
    override fun isBoostFeatureEnabled(state: BaseAppState) = getFeatureAppState(state)?.boost?.enabled == true
}

/*
 * Answers app-wide questions from a PoweredByAppState: program name, authentication, sandbox token
 * and the powered-by message. Each falls back to a default when the cast or a slice fails.
 */
package dosh.core.arch.redux.translator

import dosh.core.redux.appstate.BaseAppState
import dosh.core.redux.appstate.PoweredByAppState

class PoweredByRootStateTranslator : RootStateTranslator {
    /**
     * The program name the host set, else the feed title of the UI options, else "".
     */
    override fun getProgramName(state: BaseAppState) = (state as? PoweredByAppState)?.consumerConfigurationAppState
        ?.let { it.programName ?: it.feedTitle } ?: ""
    /**
     * Null while undetermined; PoweredByAuthenticationMiddleware uses that null to decide whether
     * to refresh the feeds.
     */
    override fun isAuthenticated(state: BaseAppState) = (state as? PoweredByAppState)?.sessionAppState?.authenticated
    /**
     * A missing session or a null sandbox flag counts as false.
     */
    override fun isUserUsingSandboxToken(state: BaseAppState) = (state as? PoweredByAppState)?.sessionAppState?.sandboxToken == true
    /**
     * With no consumer configuration, this yields true, so the message shows.
     */
    override fun showPoweredByDoshMessage(state: BaseAppState) =
        (state as? PoweredByAppState)?.consumerConfigurationAppState?.showPoweredByDoshMessage ?: true
}

package dosh.core.arch.redux.middleware

import com.solsaren.network.Endpoint
import com.solsaren.network.threading.RxPoweredByThreadRepository
import dosh.core.redux.action.ConsumerConfigurationAction
import dosh.core.redux.appstate.PoweredByAppState
import org.rekotlin.Action

/**
 * Bootstraps the session when the rewards are shown before anything determined it (no authorize
 * call yet, or the user was cleared): the user configuration is fetched, and the session
 * precondition dispatches its outcome.
 */
class InitializationMiddleware(private val repository: RxPoweredByThreadRepository) : DoshMiddleware() {

    override fun handle(action: Action, before: PoweredByAppState) {
        if (action is ConsumerConfigurationAction.UiOptionsUpdated && before.sessionAppState.authenticated == null) {
            repository.getUserConfiguration(Endpoint.AUTHENTICATED, {}, {})
        }
    }
}

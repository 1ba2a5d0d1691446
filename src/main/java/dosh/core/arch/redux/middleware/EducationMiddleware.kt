/*
 * Fetches an educational alert by id and dispatches AlertLoaded or AlertFailed; every other action
 * passes through untouched.
 */
package dosh.core.arch.redux.middleware

import com.solsaren.network.threading.RxPoweredByThreadRepository
import dosh.core.arch.redux.translator.RootStateTranslator
import dosh.core.redux.action.EducationAction
import dosh.core.redux.appstate.PoweredByAppState
import org.rekotlin.Action

/**
 * Fetches the educational alert asked for.
 */
class EducationMiddleware(private val repository: RxPoweredByThreadRepository, appStateTranslator: RootStateTranslator) : DoshMiddleware() {

    override fun handle(action: Action, before: PoweredByAppState) {
        if (action is EducationAction.LoadEducationalAlert) {
            // Each request runs on its own, so two quick loads both dispatch a result when their
            // responses arrive.
            repository.getEducationalAlert(action.alertId)
                .dispatchResult({ EducationAction.AlertLoaded(it) }, { EducationAction.AlertFailed(it) })
        }
    }
}

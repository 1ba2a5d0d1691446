package dosh.core.arch.redux.middleware

import dosh.core.arch.redux.translator.DelayTranslator
import dosh.core.redux.appstate.PoweredByAppState
import org.rekotlin.Action
import rx.Observable
import rx.Scheduler
import java.util.concurrent.TimeUnit

/**
 * Dispatches the actions the translator ties to an action once their delay has passed: timed on
 * [timerScheduler], dispatched on [mainScheduler].
 */
class DelayMiddleware(
    private val timerScheduler: Scheduler,
    private val mainScheduler: Scheduler,
    private val delayTranslator: DelayTranslator
) : DoshMiddleware() {

    override fun handle(action: Action, before: PoweredByAppState) {
        delayTranslator.getDelayedActions(action).forEach { (delay, delayed) ->
            Observable.timer(delay, TimeUnit.MILLISECONDS, timerScheduler).observeOn(mainScheduler).subscribe { dispatch(delayed) }
        }
    }
}

package dosh.core.arch.redux.middleware

import dosh.core.redux.appstate.PoweredByAppState
import org.rekotlin.Action
import org.rekotlin.DispatchFunction
import org.rekotlin.Middleware
import rx.Completable
import rx.Single

/**
 * The common type of the store's middlewares. Each action reaches the reducer first; [handle] then
 * runs the side effects, given the state from before the action, and dispatches the results
 * through the whole chain.
 */
abstract class DoshMiddleware : Middleware<PoweredByAppState> {
    private lateinit var dispatchFunction: DispatchFunction
    private lateinit var getState: () -> PoweredByAppState?

    protected val state: PoweredByAppState get() = getState() ?: PoweredByAppState()

    override fun invoke(dispatch: DispatchFunction, getState: () -> PoweredByAppState?): (DispatchFunction) -> DispatchFunction {
        dispatchFunction = dispatch
        this.getState = getState
        return { next ->
            { action ->
                val before = state
                next(action)
                handle(action, before)
            }
        }
    }

    protected abstract fun handle(action: Action, before: PoweredByAppState)

    protected fun dispatch(vararg actions: Action) = actions.forEach { dispatchFunction(it) }

    /** Dispatches the action made from the result, or from the failure. */
    protected fun <T> Single<T>.dispatchResult(success: (T) -> Action, failure: (Throwable) -> Action) =
        subscribe({ dispatch(success(it)) }, { dispatch(failure(it)) })

    protected fun Completable.dispatchResult(success: () -> Action?, failure: (Throwable) -> Action) =
        subscribe({ success()?.let { dispatch(it) } }, { dispatch(failure(it)) })
}

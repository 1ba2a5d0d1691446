package dosh.core.redux

import dosh.core.redux.appstate.PoweredByAppState
import org.rekotlin.Middleware
import org.rekotlin.Store
import org.rekotlin.StoreType

object PoweredByReduxBuilder {
    /**
     * The store with [middleware] in list order ahead of [reducer]. Nothing is dispatched here.
     */
    fun build(reducer: PoweredByAppReducer, state: PoweredByAppState, middleware: List<Middleware<PoweredByAppState>>): StoreType<PoweredByAppState> =
        Store(reducer::handleAction, state, middleware)
}

// Stand-in for org.rekotlin (ReKotlin), which no registry serves: a small working Redux store with
// only the members this library calls. Middleware run in list order, then the reducer; subscribers
// get the state on subscribe and after each action that changes it.
package org.rekotlin

interface Action
interface StateType

typealias DispatchFunction = (Action) -> Unit
typealias Reducer<S> = (action: Action, state: S?) -> S
typealias Middleware<S> = (DispatchFunction, () -> S?) -> (DispatchFunction) -> DispatchFunction

interface StoreSubscriber<in S> {
    fun newState(state: S)
}

interface StoreType<out S : StateType> {
    val state: S
    val dispatchFunction: DispatchFunction
    fun dispatch(action: Action)
    fun subscribe(subscriber: StoreSubscriber<S>)
    fun unsubscribe(subscriber: StoreSubscriber<*>)
}

class Store<S : StateType>(private val reducer: Reducer<S>, state: S, middleware: List<Middleware<S>> = emptyList()) : StoreType<S> {
    override var state: S = state
        private set
    private val subscribers = mutableListOf<StoreSubscriber<S>>()
    private var isDispatching = false

    override val dispatchFunction: DispatchFunction = middleware.foldRight({ action: Action -> reduce(action) }) { m, next ->
        m({ dispatch(it) }, { this.state })(next)
    }

    private fun reduce(action: Action) {
        check(!isDispatching) { "Action dispatched while the reducer is running" }
        isDispatching = true
        val newState = try { reducer(action, state) } finally { isDispatching = false }
        if (newState == state) return
        state = newState
        subscribers.toList().forEach { if (it in subscribers) it.newState(state) }
    }

    override fun dispatch(action: Action) = dispatchFunction(action)

    override fun subscribe(subscriber: StoreSubscriber<S>) {
        if (subscriber in subscribers) return
        subscribers.add(subscriber)
        subscriber.newState(state)
    }

    override fun unsubscribe(subscriber: StoreSubscriber<*>) {
        subscribers.remove(subscriber)
    }
}

package dosh.core.arch.redux.translator

import org.rekotlin.Action

interface DelayTranslator {
    /**
     * The actions to dispatch after [action], each with its delay in milliseconds.
     */
    fun getDelayedActions(action: Action): List<Pair<Long, Action>>
}

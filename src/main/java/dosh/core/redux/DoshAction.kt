package dosh.core.redux

import org.rekotlin.Action

/**
 * Every action of the library's store.
 */
interface DoshAction : Action

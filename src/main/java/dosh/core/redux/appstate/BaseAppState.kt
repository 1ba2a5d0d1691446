/*
 * Marker interface tying app states to ReKotlin's StateType, with no members of its own.
 */
package dosh.core.redux.appstate

import org.rekotlin.StateType

interface BaseAppState : StateType

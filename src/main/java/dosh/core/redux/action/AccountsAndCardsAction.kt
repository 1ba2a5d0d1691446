/*
 * Load and Refresh carry no data, Loaded brings the card list, and Failed brings the thrown error.
 */
package dosh.core.redux.action

import dosh.core.model.Card
import dosh.core.redux.DoshAction

sealed class AccountsAndCardsAction : DoshAction {
    object Load : AccountsAndCardsAction()
    object Refresh : AccountsAndCardsAction()
    data class Loaded(val cards: List<Card>) : AccountsAndCardsAction()
    data class Failed(val error: Throwable) : AccountsAndCardsAction()
}

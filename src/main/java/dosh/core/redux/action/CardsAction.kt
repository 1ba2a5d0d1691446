/*
 * Card renaming and delinking, each grouped under its own sealed class as a request, success and
 * failure, with ErrorHandled at the top level.
 */
package dosh.core.redux.action

import dosh.core.model.Card
import dosh.core.redux.DoshAction

sealed class CardsAction : DoshAction {
    sealed class SetCardName : CardsAction() {
        /**
         * Set pairs the card with the new name the user asked for.
         */
        data class Set(val card: Card, val cardName: String) : SetCardName()
        /** [card] is the renamed card, replacing the one with its id. */
        data class Success(val card: Card) : SetCardName()
        data class Failure(val error: Throwable) : SetCardName()
    }
    sealed class DeLink : CardsAction() {
        data class Load(val card: Card) : DeLink()
        data class Success(val card: Card) : DeLink()
        data class Failure(val error: Throwable) : DeLink()
    }
    /**
     * ErrorHandled carries no data and sits outside both groups, so one object serves either flow.
     */
    object ErrorHandled : CardsAction()
}

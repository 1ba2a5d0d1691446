/*
 * Braintree token actions: a fetch request with no data, and two results, the token string or the
 * thrown error.
 */
package dosh.core.redux.action

import dosh.core.redux.DoshAction

sealed class CardVaultingAction : DoshAction {
    object FetchBraintreeConfiguration : CardVaultingAction()
    data class BraintreeTokenLoaded(val token: String) : CardVaultingAction()
    data class BraintreeTokenFailed(val error: Throwable) : CardVaultingAction()
}

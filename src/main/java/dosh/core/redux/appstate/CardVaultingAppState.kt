/*
 * Braintree token fetch status: a loading flag, the token, and the error.
 */
package dosh.core.redux.appstate

data class CardVaultingAppState(
    val isLoadingBraintreeToken: Boolean = false,
    val braintreeToken: String? = null,
    val braintreeTokenError: Throwable? = null
)

/*
 * Asks the repository for the card vault's token when the configuration action arrives and
 * dispatches the token or the error.
 */
package dosh.core.arch.redux.middleware

import com.solsaren.network.threading.RxPoweredByThreadRepository
import dosh.core.redux.action.CardVaultingAction
import dosh.core.redux.appstate.PoweredByAppState
import org.rekotlin.Action

/**
 * Fetches the card vault's client token.
 */
class CardVaultingMiddleware(private val repository: RxPoweredByThreadRepository) : DoshMiddleware() {

    override fun handle(action: Action, before: PoweredByAppState) {
        if (action is CardVaultingAction.FetchBraintreeConfiguration) {
            // A new request is made on each such action; nothing here drops a repeated one.
            repository.getBraintreeToken()
                .dispatchResult({ CardVaultingAction.BraintreeTokenLoaded(it) }, { CardVaultingAction.BraintreeTokenFailed(it) })
        }
    }
}

/*
 * Maps card actions onto repository calls and maps each result onto a success or failure action
 * through dispatchResult. Image-load errors only produce an analytics event.
 */
package dosh.core.arch.redux.middleware

import com.solsaren.network.PoweredByAuthService
import com.solsaren.network.threading.RxPoweredByThreadRepository
import dosh.cae.analytics.AccountsAnalyticsService
import dosh.core.redux.action.AccountsAction
import dosh.core.redux.action.AccountsAndCardsAction
import dosh.core.redux.action.CardsAction
import dosh.core.redux.appstate.PoweredByAppState
import org.rekotlin.Action

/**
 * Fetches the linked cards, and delinks or renames one.
 */
class PoweredByAccountsMiddleware(
    private val repository: RxPoweredByThreadRepository,
    private val accountsAnalyticsService: AccountsAnalyticsService,
    authService: PoweredByAuthService
) : DoshMiddleware() {

    override fun handle(action: Action, before: PoweredByAppState) {
        // Load and Refresh run the same fetch. A delink success carries the card from the request,
        // not the server reply, so the state can drop exactly that card. A rename success carries
        // the reply.
        when (action) {
            is AccountsAndCardsAction.Load, is AccountsAndCardsAction.Refresh -> repository.getCards()
                .dispatchResult({ AccountsAndCardsAction.Loaded(it) }, { AccountsAndCardsAction.Failed(it) })
            is CardsAction.DeLink.Load -> repository.delinkCard(action.card.cardId)
                .dispatchResult({ CardsAction.DeLink.Success(action.card) }, { CardsAction.DeLink.Failure(it) })
            is CardsAction.SetCardName.Set -> repository.setCardName(action.card.cardId, action.cardName)
                .dispatchResult({ CardsAction.SetCardName.Success(it) }, { CardsAction.SetCardName.Failure(it) })
            is AccountsAction.ImageLoadErrorAction -> accountsAnalyticsService.track("ImageLoadError", "url" to action.url)
        }
    }
}

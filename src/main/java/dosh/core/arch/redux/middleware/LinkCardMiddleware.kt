/*
 * Turns card-linking actions into repository calls and analytics events, and ignores every other
 * action. The configuration result comes back as a loaded or failed action through dispatchResult.
 * The link result is handled in its own success and error callbacks, where a success sets off the
 * refreshes of cards, user configuration and main feed.
 */
package dosh.core.arch.redux.middleware

import com.solsaren.network.Endpoint
import com.solsaren.network.threading.RxPoweredByThreadRepository
import dosh.cae.analytics.CardLinkingAnalyticsService
import dosh.core.arch.redux.translator.LinkCardTranslator
import dosh.core.arch.utils.AffiliateManager
import dosh.core.deeplink.DeepLinkAction.FeedNavigation
import dosh.core.redux.action.AccountsAndCardsAction
import dosh.core.redux.action.CardLinkConfigurationFailed
import dosh.core.redux.action.CardLinkConfigurationLoaded
import dosh.core.redux.action.CardTokenizationError
import dosh.core.redux.action.FeedAction
import dosh.core.redux.action.FetchCardLinkConfiguration
import dosh.core.redux.action.LinkCard
import dosh.core.redux.action.LinkCardFailure
import dosh.core.redux.action.LinkCardSuccess
import dosh.core.redux.action.OnSubmitButtonClicked
import dosh.core.redux.appstate.PoweredByAppState
import org.rekotlin.Action

/**
 * Fetches the card-link configuration and links the tokenized card. A linked card can change what
 * the user may see, so the cards, the user configuration and the main feed are fetched again.
 */
class LinkCardMiddleware(
    private val repository: RxPoweredByThreadRepository,
    private val cardLinkAnalyticsService: CardLinkingAnalyticsService,
    affiliateManager: AffiliateManager,
    linkCardTranslator: LinkCardTranslator
) : DoshMiddleware() {

    override fun handle(action: Action, before: PoweredByAppState) {
        // Actions matched by no branch pass through with no effect.
        when (action) {
            is FetchCardLinkConfiguration -> repository.getCardLinkConfiguration()
                .dispatchResult({ CardLinkConfigurationLoaded(it) }, { CardLinkConfigurationFailed(it) })
            is LinkCard -> repository.linkCard(action.cardNonce).subscribe({
                cardLinkAnalyticsService.track("AddCardSucceeded")
                // AccountsAndCardsAction.Refresh is what makes PoweredByAccountsMiddleware fetch
                // the card list again, so the new card shows up there.
                dispatch(LinkCardSuccess(it), AccountsAndCardsAction.Refresh)
                // The two empty callbacks mean this middleware dispatches nothing on the outcome
                // of this fetch.
                repository.getUserConfiguration(Endpoint.AUTHENTICATED, {}, {})
                // Only the main feed is refreshed here; other feeds already loaded keep their
                // entries.
                dispatch(FeedAction.Refresh(FeedNavigation.MAIN_FEED))
            }, {
                // The throwable's message can be null, and it is tracked as it is.
                cardLinkAnalyticsService.track("AddCardFailed", "error" to it.message)
                dispatch(LinkCardFailure(it))
            })
            is OnSubmitButtonClicked -> cardLinkAnalyticsService.track("AddCardSubmitTapped")
            is CardTokenizationError -> cardLinkAnalyticsService.track("AddCardTokenizationFailed", "error" to action.error?.message)
        }
    }
}

/*
 * Card-linking form state: the card fields, the link request's response, error and loading flag,
 * and a separately tracked link configuration fetch.
 */
package dosh.core.redux.appstate

import dosh.core.model.CardLinkConfiguration
import dosh.core.model.CardModel
import dosh.core.model.LinkCardResponse

data class LinkCardAppState(
    val cardInfo: CardModel = CardModel(),
    val response: LinkCardResponse? = null,
    val error: Throwable? = null,
    val isLoading: Boolean = false,
    val cardLinkConfiguration: CardLinkConfiguration? = null,
    val isLoadingCardLinkConfiguration: Boolean = false,
    val cardLinkConfigurationError: Throwable? = null
)

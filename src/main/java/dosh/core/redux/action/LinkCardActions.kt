/*
 * Top-level card-linking actions, not grouped in a sealed class: field edits for number, expiry
 * date, CVV and zip code, the configuration fetch and its results, the link request by card nonce
 * and its results, a tokenization error and submit.
 */
package dosh.core.redux.action

import dosh.core.model.CardLinkConfiguration
import dosh.core.model.LinkCardResponse
import dosh.core.redux.DoshAction

/**
 * ResetAppState and OnSubmitButtonClicked are plain classes, so no two instances are equal.
 */
class ResetAppState : DoshAction
data class NumberChanged(val number: String) : DoshAction
data class ExpirationDateChange(val expirationDate: String) : DoshAction
data class CVVChanged(val cvv: String) : DoshAction
data class ZipCodeChanged(val zipCode: String) : DoshAction
object FetchCardLinkConfiguration : DoshAction
data class CardLinkConfigurationLoaded(val configuration: CardLinkConfiguration) : DoshAction
data class CardLinkConfigurationFailed(val error: Throwable) : DoshAction
data class LinkCard(val cardNonce: String) : DoshAction
data class LinkCardSuccess(val response: LinkCardResponse) : DoshAction
data class LinkCardFailure(val error: Throwable) : DoshAction
data class CardTokenizationError(val error: Exception?) : DoshAction
class OnSubmitButtonClicked : DoshAction

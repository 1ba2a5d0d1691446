/*
 * Holds the whole state of a card-linking form in one mutable data class: validity and error flags
 * for each field, the focused field, the loading state, the server's link response or rejection
 * alert, and the status of loading the link configuration.
 */
package com.solsaren.poweredby.ui.cardlinking

import dosh.core.model.Alert
import dosh.core.model.CardLinkConfiguration
import dosh.core.model.CardModel
import dosh.core.model.LinkCardResponse
import dosh.core.model.UrlActionAnalytics

/**
 * The default maxCardLength adds the number of space indices to the card match's maximum length,
 * so 16 digits with 3 spaces allows 19 characters. It is computed only at construction, so
 * assigning a new cardInfo later does not update it.
 */
data class LinkCardUIModel(
    var cardInfo: CardModel = CardModel(),
    var maxCardLength: Int = cardInfo.match.maxCardLength + cardInfo.match.spaceIndices.size,
    var validNumber: Boolean = false,
    var hasNumberError: Boolean = false,
    var validExpirationDate: Boolean = false,
    var hasExpirationError: Boolean = false,
    var validCVV: Boolean = false,
    var validZipCode: Boolean = false,
    var isValidCardType: Boolean = true,
    var rejectionAlert: Alert? = null,
    var rejectionAnalytics: UrlActionAnalytics? = null,
    var linkCardResponse: LinkCardResponse? = null,
    var error: Throwable? = null,
    var focusedField: CreditCardField? = CreditCardField.NUMBER,
    var loading: Boolean = false,
    var displayNumber: String = "",
    var cardLinkConfiguration: CardLinkConfiguration? = null,
    var isLoadingCardLinkConfiguration: Boolean = false,
    var cardLinkConfigurationError: Throwable? = null
): UIModel

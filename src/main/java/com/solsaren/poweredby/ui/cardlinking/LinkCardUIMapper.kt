/*
 * Turns LinkCardAppState into a LinkCardUIModel for the card-linking form. It validates the
 * number, expiration, CVV and ZIP code, picks the focused field and the number text to show, and
 * fires card-linking analytics when fields become valid or the number becomes invalid.
 * mapToUIModel copies the previous model and reruns updateValidations only when the card info has
 * changed. It then compares the old and new validity flags and copies loading, response, error and
 * configuration data from the state. selectField and getBackField handle manual focus changes.
 */
package com.solsaren.poweredby.ui.cardlinking

import androidx.annotation.VisibleForTesting
import dosh.cae.analytics.CardLinkingAnalyticsService
import dosh.core.model.CardModel
import dosh.core.model.DoshCardMatch
import dosh.core.redux.appstate.LinkCardAppState
import dosh.core.utils.DateUtils
import dosh.core.utils.RegexUtils
import org.joda.time.DateTime

class LinkCardUIMapper(
    private val cardLinkingAnalyticsService: CardLinkingAnalyticsService
) {
    companion object {
        private const val EXPIRATION_LENGTH = 5
        private const val ABBREVIATED_NUMBER_LENGTH = 4
    }

    fun mapToUIModel(state: LinkCardAppState?, previousUIModel: LinkCardUIModel?): LinkCardUIModel {
        // Works on a copy, so previousUIModel keeps its old flags for the comparisons below.
        val uiModel = previousUIModel?.copy() ?: LinkCardUIModel()

        // Validation, analytics and focus changes run only when the state's cardInfo is not equal
        // to the one the previous model holds.
        if (state?.cardInfo != null && hasCardInfoChanged(state, uiModel)) {
            uiModel.cardInfo = state?.cardInfo!!.copy()
            updateValidations(uiModel)

            // Fire analytic if there is a new error on the number
            if (previousUIModel?.hasNumberError == false && uiModel.hasNumberError) {
                // The number is checked again so the invalid-number analytic fires only when the
                // digits fail validation, not when hasNumberError came from a card type that does
                // not allow linking.
                if (!uiModel.cardInfo.match.validate(uiModel.cardInfo.digitsOnlyNumber)) {
                    cardLinkingAnalyticsService.addCardInvalidNumber()
                }
            }

            // Update the focused field if any new validation has happened
            if (hasNewValidationOccurred(uiModel, previousUIModel)) {
                // Focus goes to the first field that is still invalid, or to null when all four
                // are valid.
                uiModel.focusedField = findNextInvalidField(uiModel)
            }
        }

        // Recomputed on every call, even when the card info is unchanged, because the focused
        // field decides whether the number is masked.
        uiModel.displayNumber = getDisplayNumber(uiModel)
        uiModel.linkCardResponse = state?.response
        uiModel.error = state?.error
        uiModel.loading = state?.isLoading ?: false

        uiModel.cardLinkConfiguration = state?.cardLinkConfiguration
        uiModel.isLoadingCardLinkConfiguration = state?.isLoadingCardLinkConfiguration ?: false
        uiModel.cardLinkConfigurationError = state?.cardLinkConfigurationError

        // Loading, a response or an error clears focus and overrides any focus chosen above.
        if (uiModel.loading || state?.response != null || state?.error != null) {
            uiModel.focusedField = null
        }

        return uiModel
    }

    /**
     * Clears any earlier link response and error, so tapping a field hides the previous result.
     */
    fun selectField(field: CreditCardField, previousUIModel: LinkCardUIModel?): LinkCardUIModel {
        val uiModel = previousUIModel?.copy() ?: LinkCardUIModel()

        uiModel.linkCardResponse = null
        uiModel.error = null
        uiModel.focusedField = field
        uiModel.displayNumber = getDisplayNumber(uiModel)

        return uiModel
    }

    /**
     * EXPIRATION_DATE, NUMBER and null all fall back to NUMBER.
     */
    fun getBackField(currentField: CreditCardField?): CreditCardField {
        return when (currentField) {
            CreditCardField.CVV -> CreditCardField.EXPIRATION_DATE
            CreditCardField.ZIP_CODE -> CreditCardField.CVV
            else -> CreditCardField.NUMBER
        }
    }

    @VisibleForTesting
    fun getDisplayNumber(uiModel: LinkCardUIModel): String {
        return if (onlyShowLastFourNumbers(uiModel.focusedField) &&
            uiModel.cardInfo.digitsOnlyNumber.length >= ABBREVIATED_NUMBER_LENGTH
        ) {
            uiModel.cardInfo.digitsOnlyNumber.substring(
                uiModel.cardInfo.digitsOnlyNumber.length - ABBREVIATED_NUMBER_LENGTH
            )
        } else uiModel.cardInfo.number
    }

    @VisibleForTesting
    fun hasCardInfoChanged(state: LinkCardAppState?, previousUIModel: LinkCardUIModel) =
        state?.cardInfo != previousUIModel.cardInfo

    @VisibleForTesting
    fun isCardTypeValid(number: String, cardMatch: DoshCardMatch): Boolean =
        number.isEmpty() || cardMatch.isLinkingAllowed()

    @VisibleForTesting
    fun isExpirationDateValid(expiration: String): Boolean {
        val parsedExpDate = DateUtils.parseCardExpirationDate(expiration)
        val error = parsedExpDate == null || !DateTime.now().isBefore(parsedExpDate)

        return !error && expiration.length == EXPIRATION_LENGTH
    }

    @VisibleForTesting
    fun onlyShowLastFourNumbers(focusedField: CreditCardField?) =
        focusedField != CreditCardField.NUMBER

    fun findNextInvalidField(uiModel: LinkCardUIModel): CreditCardField? {
        return when {
            !uiModel.validNumber -> CreditCardField.NUMBER
            !uiModel.validExpirationDate -> CreditCardField.EXPIRATION_DATE
            !uiModel.validCVV -> CreditCardField.CVV
            !uiModel.validZipCode -> CreditCardField.ZIP_CODE
            else -> null
        }
    }

    @VisibleForTesting
    fun hasNewValidationOccurred(uiModel: LinkCardUIModel, previousUIModel: LinkCardUIModel?): Boolean {
        if (previousUIModel == null) return false

        val newNumberValidation =
            (!previousUIModel.validNumber && uiModel.validNumber).also {
                if (it) cardLinkingAnalyticsService.addCardNumberEntered()
            }
        val newExpirationValidation =
            (!previousUIModel.validExpirationDate && uiModel.validExpirationDate).also {
                if (it) cardLinkingAnalyticsService.addCardYearEntered()
            }
        val newCVVValidation =
            (!previousUIModel.validCVV && uiModel.validCVV).also {
                if (it) cardLinkingAnalyticsService.addCardCVVEntered()
            }
        val newZipValidation =
            (!previousUIModel.validZipCode && uiModel.validZipCode).also {
                if (it) cardLinkingAnalyticsService.addCardZipEntered()
            }

        return newNumberValidation || newExpirationValidation || newCVVValidation || newZipValidation
    }

    /**
     * Order matters: isValidCardType feeds validNumber, and validNumber feeds hasNumberError.
     */
    private fun updateValidations(uiModel: LinkCardUIModel) {
        val cardInfo = uiModel.cardInfo

        uiModel.isValidCardType = isCardTypeValid(cardInfo.digitsOnlyNumber, cardInfo.match)
        uiModel.rejectionAlert = cardInfo.match.rejectionAlert
        uiModel.rejectionAnalytics = cardInfo.match.rejectionAnalytics

        uiModel.validNumber = isValidNumber(uiModel.isValidCardType, cardInfo)
        uiModel.hasNumberError = hasNumberError(uiModel.validNumber, cardInfo)

        uiModel.validExpirationDate = isExpirationDateValid(cardInfo.expDate)
        uiModel.hasExpirationError = hasExpirationError(uiModel.validExpirationDate, cardInfo)

        // Only an exact length match counts; a longer or shorter CVV is invalid.
        uiModel.validCVV = uiModel.cardInfo.cvv.length == cardInfo.match.securityCodeLength
        uiModel.validZipCode = RegexUtils.ZIPCODE_PATTERN.matcher(cardInfo.zipCode).matches()
        // Adds one character per space index, so a maximum of 16 digits with 3 space indices gives
        // 19.
        uiModel.maxCardLength = cardInfo.match.maxCardLength + cardInfo.match.spaceIndices.size
    }

    @VisibleForTesting
    fun isValidNumber(isValidCardType: Boolean, cardInfo: CardModel): Boolean =
        isValidCardType && cardInfo.match.validate(cardInfo.digitsOnlyNumber)

    @VisibleForTesting
    fun hasNumberError(isValidNumber: Boolean, cardInfo: CardModel): Boolean =
        !isValidNumber && cardInfo.digitsOnlyNumber.length >= cardInfo.match.minCardLength

    @VisibleForTesting
    fun hasExpirationError(isValidExpiration: Boolean, cardInfo: CardModel): Boolean =
        !isValidExpiration && cardInfo.expDate.length >= EXPIRATION_LENGTH
}

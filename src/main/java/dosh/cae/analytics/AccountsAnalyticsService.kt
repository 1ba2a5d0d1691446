/*
 * Account and card management events, each a single track call sent through the DAO to every
 * analytics provider.
 */
package dosh.cae.analytics

class AccountsAnalyticsService(dao: AnalyticsProvidersDAO) : AnalyticsService(dao) {

    fun trackOnAddCardNicknameSaved(cardId: String) = track("AddCardNicknameSaved", "cardId" to cardId)

    /**
     * AddCardNickname is a separate event from AddCardNicknameSaved; both are keyed by card id.
     */
    fun trackOnAddCardNickname(cardId: String) = track("AddCardNickname", "cardId" to cardId)

    fun trackCardDelinkModalSelectionPt1(selection: String) = track("CardDelinkModalSelectionPt1", "selection" to selection)

    fun trackOnAddCreditCardTapped() = track("AddCreditCardTapped")

    fun trackOnAddDebitCardTapped() = track("AddDebitCardTapped")

    fun trackManageCardSettings(selection: String) = track("ManageCardSettings", "selection" to selection)
}

/*
 * Steps of the card entry form, each reported as a bare named event with no properties, through
 * the DAO to every provider.
 */
package dosh.cae.analytics

class CardLinkingAnalyticsService(dao: AnalyticsProvidersDAO) : AnalyticsService(dao) {

    fun addCardInvalidNumber() = track("AddCardInvalidNumber")

    fun addCardNumberEntered() = track("AddCardNumberEntered")

    fun addCardYearEntered() = track("AddCardYearEntered")

    fun addCardCVVEntered() = track("AddCardCVVEntered")

    fun addCardZipEntered() = track("AddCardZipEntered")

    fun addCardEntryStarted() = track("AddCardEntryStarted")

    fun addCardSecurityViewed() = track("AddCardSecurityViewed")

    fun addCardEnterNumberTapSecurity() = track("AddCardEnterNumberTapSecurity")
}

/*
 * Reports two screen-viewed events, each sent as a fixed name only.
 */
package dosh.cae.analytics

/**
 * Screen-state events.
 */
class StateAnalyticsService(dao: AnalyticsProvidersDAO) : AnalyticsService(dao) {

    fun trackCards() = track("CardsScreenViewed")

    fun trackManageCard() = track("ManageCardScreenViewed")
}

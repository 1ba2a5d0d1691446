/*
 * Events for the main feed screen, content feed filters and bonus items, sent through the DAO to
 * every provider; bonus items contribute their id and analytics payload.
 */
package dosh.cae.analytics

import dosh.core.SectionContentItem
import dosh.core.model.feed.FeedContext

class FeedAnalyticsService(dao: AnalyticsProvidersDAO) : AnalyticsService(dao) {

    fun trackMainFeedScreen() = track("MainFeedScreenViewed")

    fun trackContentFeedShowByTapped(feedId: String) = track("ContentFeedShowByTapped", "feedId" to feedId)

    fun trackContentFeedFilterRemove(feedId: String, selectorId: String, optionId: String) =
        track("ContentFeedFilterRemoved", "feedId" to feedId, "selectorId" to selectorId, "optionId" to optionId)

    fun trackContentFeedFilterClearAll(feedId: String) = track("ContentFeedFilterClearAll", "feedId" to feedId)

    /**
     * The chosen show-by options go in as a list object; how it is written out depends on each
     * provider's serialization.
     */
    fun trackContentFeedFilterApplied(feedId: String, options: List<FeedContext.ShowByOption>) =
        track("ContentFeedFilterApplied", "feedId" to feedId, "options" to options)

    fun trackBonusItemTapped(item: SectionContentItem.ContentFeedItemBonus) =
        track("BonusItemTapped", "itemId" to item.id, "analytics" to item.analytics)

    fun trackChangeWelcomeOfferTapped() = track("ChangeWelcomeOfferTapped")

    /**
     * Has the same properties as BonusItemTapped but a separate event name, so taps on the item
     * and on its button can be told apart.
     */
    fun trackBonusActionButtonTapped(item: SectionContentItem.ContentFeedItemBonus) =
        track("BonusActionButtonTapped", "itemId" to item.id, "analytics" to item.analytics)

    fun trackBonusDescriptionModalShown() = track("BonusDescriptionModalShown")
}

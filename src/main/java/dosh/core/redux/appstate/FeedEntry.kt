/*
 * Per-feed state: FeedAppState maps each FeedNavigation to a FeedEntry, which bundles the paged
 * sections, headers, empty state, filters, search criteria and any action error. PagedData holds
 * the loaded sections together with a loading flag, an error and the next-page cursor.
 * FeedAppState also carries two flags that apply to every feed.
 */
package dosh.core.redux.appstate

import com.solsaren.poweredby.ui.feed.EmptyState
import dosh.core.Location
import dosh.core.deeplink.DeepLinkAction.FeedNavigation
import dosh.core.model.SearchLocation
import dosh.core.model.Section
import dosh.core.model.feed.ContentFeedScreen
import dosh.core.model.feed.FeedContext
import dosh.core.model.feed.FloatingActionCard
import dosh.core.model.feed.InlineHeaderItem

/** [cursor] asks the server for the next page; null when there is none. */
data class PagedData(
    val items: List<Section>? = null,
    val loading: Boolean = false,
    val error: Throwable? = null,
    val cursor: String? = null
)

data class InlineHeader(val headerItems: List<InlineHeaderItem>?)

/**
 * Each field defaults to null, so a new entry starts with no search.
 */
data class SearchAppState(val searchTerm: String? = null, val searchLocation: Location? = null, val locationNormalized: SearchLocation? = null)

/** One feed (main feed or a sub-feed) and the criteria its pages are fetched with. */
data class FeedEntry(
    val action: FeedNavigation,
    val pagedData: PagedData = PagedData(),
    val inlineHeader: InlineHeader? = null,
    val contentFeedHeader: ContentFeedScreen.Header? = null,
    val floatingActionCard: FloatingActionCard? = null,
    val emptyState: EmptyState? = null,
    val feedContext: FeedContext = FeedContext(null),
    val showByOptions: List<FeedContext.ShowByOption>? = null,
    val searchAppState: SearchAppState = SearchAppState(),
    val searchTermToDisplay: String? = null,
    val searchLocationToDisplay: String? = null,
    val actionError: Throwable? = null
)

/**
 * certificatePinningEnabled defaults to true and shouldRefreshOnFeedShow to false.
 */
data class FeedAppState(
    val entries: Map<FeedNavigation, FeedEntry> = emptyMap(),
    val certificatePinningEnabled: Boolean = true,
    val shouldRefreshOnFeedShow: Boolean = false
) {
    /**
     * Returns null when no entry is stored for feedNavigation; the lookup relies on FeedNavigation
     * equality and hashing.
     */
    fun getFeedEntryByAction(feedNavigation: FeedNavigation): FeedEntry? = entries[feedNavigation]
}

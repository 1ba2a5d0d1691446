/*
 * Every action that touches a feed, most naming their feed by a FeedNavigation; FeedAppState keeps
 * one FeedEntry per FeedNavigation, so several feeds can hold state at once. Requests such as
 * Refresh, LoadMore, Search and the filter actions carry what the fetch needs, tracking actions
 * carry nullable analytics, and Loaded, Failed and ActionFailed bring results back for a named
 * feed. Because these are data classes, equality and hashing follow their fields, so two
 * dispatches with equal fields compare equal.
 */
package dosh.core.redux.action

import com.solsaren.poweredby.ui.feed.EmptyState
import dosh.core.Location
import dosh.core.deeplink.DeepLinkAction
import dosh.core.deeplink.DeepLinkAction.FeedNavigation
import dosh.core.model.SearchLocation
import dosh.core.model.Section
import dosh.core.model.feed.Analytic
import dosh.core.model.feed.ContentFeedScreen
import dosh.core.model.feed.FeedContext
import dosh.core.model.feed.FloatingActionCard
import dosh.core.redux.DoshAction
import dosh.core.redux.appstate.InlineHeader

sealed class FeedAction : DoshAction {
    /**
     * FeedAppState holds certificatePinningEnabled once for all feeds, yet this action also names
     * a feed.
     */
    data class UpdateCertificatePinningEnabled(val feedNavigation: FeedNavigation, val isEnabled: Boolean) : FeedAction()
    data class NavigateToContentFeed(val feedNavigation: FeedNavigation) : FeedAction()
    data class Refresh(val feedNavigation: FeedNavigation) : FeedAction()
    data class LoadMore(val feedNavigation: FeedNavigation) : FeedAction()
    data class Close(val feedNavigation: FeedNavigation) : FeedAction()
    data class ActionErrorHandled(val feedNavigation: FeedNavigation) : FeedAction()
    data class TrackContentFeedUnlockTapped(val feedNavigation: FeedNavigation) : FeedAction()
    data class TrackContentFeedSectionHeaderActionTapped(val feedNavigation: FeedNavigation, val analytics: List<Analytic>?) : FeedAction()
    data class TrackContentFeedItemTapped(val feedNavigation: FeedNavigation, val analytics: List<Analytic>?) : FeedAction()
    /**
     * Unlike most feed actions, the FeedNavigation comes last here, so positional calls must
     * follow this order; the analytic list may be null.
     */
    data class ActivateOfferRevealed(val offerId: String, val timeLeftToRedeem: Long, val analytic: List<Analytic>?, val feedNavigation: FeedNavigation) : FeedAction()
    /**
     * sectionId is nullable here, while the bonus and favorite actions below require it.
     */
    data class RemoveSectionAction(val sectionId: String?, val feedNavigation: FeedNavigation) : FeedAction()
    /**
     * Both the section id and the item id may be null.
     */
    data class RemoveOfferAction(val sectionId: String?, val itemId: String?, val feedNavigation: FeedNavigation) : FeedAction()
    /**
     * ActivateBonus and RedeemBonus name their feed subFeed rather than feedNavigation, and
     * require both ids.
     */
    data class ActivateBonus(val sectionId: String, val id: String, val subFeed: FeedNavigation) : FeedAction()
    data class RedeemBonus(val sectionId: String, val id: String, val subFeed: FeedNavigation) : FeedAction()
    data class ClearSearch(val feedNavigation: FeedNavigation) : FeedAction()
    /**
     * Pairs a segment id with the feed to refresh for it.
     */
    data class RefreshForSegment(val segmentId: String, val feedNavigation: FeedNavigation) : FeedAction()
    /**
     * Names a single filter option by its id, whereas ApplyFilters carries whole ShowByOption
     * objects.
     */
    data class RemoveFilter(val optionId: String, val feedNavigation: FeedNavigation) : FeedAction()
    /** Null options clear every filter. */
    data class ApplyFilters(val options: List<FeedContext.ShowByOption>?, val feedNavigation: FeedNavigation) : FeedAction()
    /**
     * Wraps any DeepLinkAction raised from within the named feed.
     */
    data class DeepLinkActionTrigger(val feedNavigation: FeedNavigation, val deepLinkAction: DeepLinkAction) : FeedAction()
    /**
     * The term is required, while both location fields may be null; FeedActionSearchDispatcher
     * builds this action with locationNormalized always null and the user's location as given.
     */
    data class Search(val term: String, val location: Location?, val locationNormalized: SearchLocation?, val feedNavigation: FeedNavigation) : FeedAction()
    /**
     * The two favorite list updates require non-null section and brand ids.
     */
    data class UpdateListToReflectUnFavorite(val sectionId: String, val brandId: String, val feedNavigation: FeedNavigation) : FeedAction()
    data class UpdateListToReflectFavorite(val sectionId: String, val brandId: String, val feedNavigation: FeedNavigation) : FeedAction()
    /**
     * Names its feed feedType, and offerName may be null while offerId is required.
     */
    data class TrackLoadMoreVenuesTapped(val offerName: String?, val offerId: String, val feedType: FeedNavigation) : FeedAction()

    /** A page of the feed came back; [append] adds it after the loaded items (LoadMore). [cursor] is null on the last page. */
    data class Loaded(
        val feedNavigation: FeedNavigation,
        val sections: List<Section>,
        val inlineHeader: InlineHeader?,
        val contentFeedHeader: ContentFeedScreen.Header?,
        val floatingActionCard: FloatingActionCard?,
        val emptyState: EmptyState?,
        val feedContext: FeedContext,
        val cursor: String?,
        val append: Boolean
    ) : FeedAction()
    /**
     * Has the same shape as ActionFailed, so keep the two apart: ActionFailed is for reveals,
     * bonus activations and redemptions.
     */
    data class Failed(val feedNavigation: FeedNavigation, val error: Throwable) : FeedAction()
    /** A reveal, bonus activation or redemption failed; shown as the feed's action error. */
    data class ActionFailed(val feedNavigation: FeedNavigation, val error: Throwable) : FeedAction()
}

package com.solsaren.poweredby.ui.feed

import com.solsaren.poweredby.ui.common.brandmap.BrandClusterItem
import com.solsaren.poweredby.ui.tracking.ImpressionTrackerListener
import com.google.maps.android.clustering.Cluster

import dosh.core.SectionContentItem
import dosh.core.model.OfferItemActivationDetails
import dosh.core.model.UrlAction
import dosh.core.model.feed.Analytic
import dosh.core.model.feed.ContentFeedFilterBar
import dosh.core.redux.DoshAction
import dosh.core.ui.common.adapter.GenericListener

/**
 * Holds the callbacks made from items or buttons in the feed.
 */
interface FeedListener : GenericListener<FeedItemWrapper>, ImpressionTrackerListener {
    /**
     * Has an empty default body, so implementers may leave it out; the other callbacks must be
     * implemented.
     */
    override fun onItemClicked(wrapperItem: FeedItemWrapper) {}
    fun onFavoriteSelected(brandId: String, brandName: String)
    /**
     * Both the action and the analytics may be null, so implementations must handle items without
     * them.
     */
    fun onFeedItemActionClicked(action: UrlAction?, analytics: List<Analytic>?)
    fun onHeaderActionClicked(action: UrlAction, analytics: List<Analytic>?)
    fun onDeepLinkAction(action: UrlAction?)
    fun requestLocationPermission()
    fun showBonus(sectionId: String, item: SectionContentItem.ContentFeedItemBonus)
    /**
     * Analytics default to null, so callers can emit an action without any analytics attached.
     */
    fun onActionEmitted(action: DoshAction, analytics: List<Analytic>? = null)

    /**
     * Called when a feed item has been revealed.
     * @param offerId the id of the revealed offer
     * @param timeLeftToRedeem the time left to redeem the offer
     * @param analytic the analytics of the revealed item
     */
    fun onFeedItemRevealed(offerId: String, timeLeftToRedeem: Long, analytic: List<Analytic>?)

    fun onWelcomeOfferURLClicked(url: String)

    fun onFeedSectionExpired(sectionId: String)

    /**
     * Receives the map's current clusters, each grouping one or more brand items.
     */
    fun onMapMarkersReady(clusters: MutableSet<out Cluster<out BrandClusterItem>>)

    /**
     * Called when a segment of the segment control is selected.
     */
    fun onSegmentControlClicked(segmentId: String)

    fun onFilterBarButtonClicked(filters: List<ContentFeedFilterBar.Selector>)

    fun onFilterBarRemoveButtonClicked(selectorId: String, optionId: String)

    fun onBoost(offerItemActivationDetails: OfferItemActivationDetails)

    fun activateProductOffer(offerItemActivationDetails: OfferItemActivationDetails)

    fun onShareClicked(offerShareItem: SectionContentItem.ContentFeedItemOfferShare)

    fun displayOfferMoreInfo(item: SectionContentItem.ContentFeedItemInlineOffer)

    /**
     * The item id may be null, so the removal must not depend on it.
     */
    fun removeProgramEducationItemLocally(sectionId: String, itemId: String?)

    fun onClearSearch()
}

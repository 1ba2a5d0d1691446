/*
 * Turns the redux store's state for one feed into the item lists, header data and flags the feed
 * screen observes, and sends the screen's events back to the store as actions. Each store update
 * reaches newState, which looks up the feed entry for the navigation action set in onStart. It
 * packs that entry's sections, header items, location, login and lock status into an AppStateInput
 * and pushes it into a BehaviorSubject. That subject is combined with the view bounds from
 * updateFeedViewBounds, and no list is built until both have a value. Sections are deep-copied and
 * mapped to FeedItemWrapper rows on the computation scheduler, then published to LiveData on the
 * main scheduler. Almost every action is tagged with the current feed action and is dropped while
 * onStart has not yet run.
 */
package com.solsaren.poweredby.ui.feed

import android.app.Application
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.common.brandmap.BrandClusterItem
import com.solsaren.poweredby.ui.common.brandmap.BrandMapUtils
import com.solsaren.poweredby.ui.common.brandmap.BrandStoreItem
import com.solsaren.poweredby.ui.common.extensions.dp
import com.solsaren.poweredby.ui.feed.viewholders.featured.FeaturedItemWrapper
import com.solsaren.poweredby.ui.feed.viewholders.welcomeoffer.WelcomeOfferUiModel
import com.solsaren.poweredby.ui.utils.SingleLiveEvent
import com.solsaren.ui.utils.ErrorHelper
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.maps.android.clustering.Cluster

import dosh.cae.analytics.FeedAnalyticsService
import dosh.cae.analytics.OffersAnalyticsService
import dosh.core.Location
import dosh.core.SectionContentItem
import dosh.core.SectionContentItem.ContentFeedItemAccountSummary
import dosh.core.SectionContentItem.ContentFeedItemActivation
import dosh.core.SectionContentItem.ContentFeedItemActivationCard
import dosh.core.SectionContentItem.ContentFeedItemBonus
import dosh.core.SectionContentItem.ContentFeedItemBrandInfo
import dosh.core.SectionContentItem.ContentFeedItemCallout
import dosh.core.SectionContentItem.ContentFeedItemCard
import dosh.core.SectionContentItem.ContentFeedItemCardTypeInfo
import dosh.core.SectionContentItem.ContentFeedItemEducationCard
import dosh.core.SectionContentItem.ContentFeedItemFeatured
import dosh.core.SectionContentItem.ContentFeedItemHTMLText
import dosh.core.SectionContentItem.ContentFeedItemHeroOffer
import dosh.core.SectionContentItem.ContentFeedItemHeroProductOfferActivation
import dosh.core.SectionContentItem.ContentFeedItemIconLarge
import dosh.core.SectionContentItem.ContentFeedItemIconTitle
import dosh.core.SectionContentItem.ContentFeedItemImageCard
import dosh.core.SectionContentItem.ContentFeedItemImageCardFullWidth
import dosh.core.SectionContentItem.ContentFeedItemInlineOffer
import dosh.core.SectionContentItem.ContentFeedItemMap
import dosh.core.SectionContentItem.ContentFeedItemOfferShare
import dosh.core.SectionContentItem.ContentFeedItemProductOfferActivation
import dosh.core.SectionContentItem.ContentFeedItemSearch
import dosh.core.SectionContentItem.ContentFeedItemSettingsRow
import dosh.core.SectionContentItem.ContentFeedItemSlideToRevealCard
import dosh.core.SectionContentItem.ContentFeedItemSmallLogo
import dosh.core.SectionContentItem.ContentFeedItemTimeBasedOfferCard
import dosh.core.SectionContentItem.ContentFeedItemVenues
import dosh.core.SectionContentItem.ContentFeedItemWelcomeOffer
import dosh.core.arch.redux.translator.BoostTranslator
import dosh.core.arch.redux.translator.FeatureTranslator
import dosh.core.arch.redux.translator.FeedTranslator
import dosh.core.arch.redux.translator.RootStateTranslator
import dosh.core.arch.utils.IGlobalPreferences
import dosh.core.arch.utils.LocationUtils
import dosh.core.deeplink.DeepLinkAction
import dosh.core.deeplink.DeepLinkManager
import dosh.core.exceptions.FeedLoadException
import dosh.core.exceptions.NotAuthorizedException
import dosh.core.extensions.update
import dosh.core.model.OfferItemActivationDetails
import dosh.core.model.OfferMoreInfo
import dosh.core.model.Section
import dosh.core.model.Section.Default
import dosh.core.model.Section.Standard
import dosh.core.model.Section.Timed
import dosh.core.model.feed.Analytic
import dosh.core.model.feed.ContentFeedItemBonusState
import dosh.core.model.feed.FeedContext
import dosh.core.model.feed.FloatingActionCard
import dosh.core.model.feed.InlineHeaderItem
import dosh.core.model.feed.InlineHeaderScrollEffect
import dosh.core.redux.DoshAction
import dosh.core.redux.action.BoostAction
import dosh.core.redux.action.FeedAction
import dosh.core.redux.action.UrlAnalyticsAction
import dosh.core.redux.appstate.BaseAppState
import dosh.core.utils.noOp

import org.rekotlin.StoreSubscriber
import org.rekotlin.StoreType

import rx.Observable
import rx.Scheduler
import rx.Subscription
import rx.subjects.BehaviorSubject

/**
 * Subscribes itself to the store for as long as it lives and holds one Rx pipeline that rebuilds
 * the feed whenever the store state or the view bounds change.
 */
class FeedViewModel(
    application: Application,
    private val computationScheduler: Scheduler,
    private val mainScheduler: Scheduler,
    private val store: StoreType<out BaseAppState>,
    private val locationUtils: LocationUtils,
    private val feedViewModelUtil: FeedViewModelUtil?,
    private val feedTranslator: FeedTranslator,
    private val featureTranslator: FeatureTranslator,
    private val rootStateTranslator: RootStateTranslator,
    private val offersAnalyticsService: OffersAnalyticsService,
    private val feedAnalyticsService: FeedAnalyticsService,
    private val deepLinkManager: DeepLinkManager,
    private val globalPreferences: IGlobalPreferences,
    private val boostTranslator: BoostTranslator
) : AndroidViewModel(application),
    StoreSubscriber<BaseAppState> {
    /**
     * A snapshot of the store values the mapping needs. It is a data class, so after deep copying
     * it is compared with equals, and distinctUntilChanged skips remapping a snapshot and bounds
     * pair that equals the previous one.
     */
    private data class AppStateInput(
        val sections: List<Section>?,
        val inlineHeaderItems: List<InlineHeaderItem>?,
        val userLocation: Location?,
        val loading: Boolean,
        val authenticated: Boolean,
        val isLocked: Boolean,
        val feedError: Throwable?,
        val feedContext: FeedContext
    )

    /**
     * The result of one mapping pass. feedWrappers is null when sections are absent, for example
     * after a load error, or when a load is running with nothing to show yet.
     */
    private data class WrappersFormerOut(
        val inlineHeaderData: InlineHeaderData,
        val feedWrappers: MutableList<FeedItemWrapper>?,
        val loadingMode: LoadingMode,
        val feedError: Throwable?,
    )

    /**
     * Everything the view needs to draw the inline header: the wrapped header items, plus the
     * background color, shadow drawable and shadow height, all chosen from the header's scroll
     * effect in mapInlineHeaderData.
     */
    data class InlineHeaderData(
        val items: List<FeedItemWrapper>,
        val hasScrollEffect: Boolean,
        @ColorRes val backgroundColorRes: Int,
        val shadowHeight: Int,
        @DrawableRes val shadowBackgroundRes: Int
    ) {
        /** The segment the header's segment bar shows selected; null without a segment bar. */
        val selectedSegmentId: String?
            get() = items.filterIsInstance<FeedItemWrapper.HeaderItem.SegmentBarItem>().firstOrNull()?.selectedSegmentId
    }

    /**
     * Set only by onStart. Every feed lookup and tagged dispatch goes through
     * withFeedNavigationAction, so while this is null those calls do nothing.
     */
    private var offerFeedAction: DeepLinkAction.FeedNavigation? = null
    /**
     * When false, newState posts null to actionCardLiveData on every update, whatever card the
     * feed entry holds.
     */
    private var showActionCard = true

    /**
     * Null while the feed is loading with no rows yet, or when the entry has an error and its
     * sections are dropped; an empty list means loading finished with nothing to show.
     */
    val feedLiveData = MutableLiveData<List<FeedItemWrapper>?>()

    /**
     * Set to true each time the published list is null or empty. The view sets it back to false
     * through onResetScrollPositionHandled.
     */
    val resetScrollPositionLiveData = SingleLiveEvent<Boolean>()
    /**
     * Updated on every newState, even without an error: handleError then posts an exception whose
     * message and cause are both null.
     */
    val feedErrorLiveData = MutableLiveData<FeedLoadException>()
    val inlineHeaderLiveData = MutableLiveData<InlineHeaderData?>()
    /**
     * The full-screen loading style chosen for the current pass; NOT_LOADING whenever rows exist,
     * since loading below existing rows is shown as a Loading row instead.
     */
    val inlineLoadingLiveData = MutableLiveData<LoadingMode>()

    val errorLiveData = MutableLiveData<Throwable?>()
    /**
     * Holds the feed entry's empty state only when loading has ended with no rows and no error;
     * otherwise null.
     */
    val emptyFeedStatusLiveData = MutableLiveData<EmptyState?>(null)
    val actionCardLiveData = MutableLiveData<FloatingActionCard?>()
    /**
     * Recomputed after every mapping pass by checkBoostEducationModal.
     */
    val showBoostModalLiveData = SingleLiveEvent<Boolean?>()

    internal var scrollingPositionMap = mutableMapOf<String, Any>()

    /**
     * A BehaviorSubject keeps the latest snapshot, so a later bounds change can be combined with
     * it and rebuild the list without a new store update.
     */
    private val appStateInputSubject = BehaviorSubject.create<AppStateInput>()
    /**
     * combineLatest emits nothing until this has a first value, so the feed stays blank until the
     * view reports its bounds.
     */
    private val feedViewBoundsSubject = BehaviorSubject.create<FeedViewBounds>()

    /**
     * Kept so onCleared can end the mapping pipeline.
     */
    private var sectionsSubjectSubscription: Subscription? = null

    /**
     * Any state delivered while subscribing is dropped, because offerFeedAction is still null and
     * newState does nothing without it.
     */
    init {
        store.subscribe(this)
        observerSectionsSubject()
    }

    /**
     * Called when the screen shows a feed; it fixes which feed this model serves and decides
     * whether to replay current data or ask the caller to reload. A main feed that the translator
     * says must refresh on show only invokes shouldRefresh and returns. Otherwise, if the store
     * already has items for this feed, the current state is replayed through newState so the
     * LiveData catch up. If it has none, the caller's refresh is invoked.
     */
    fun onStart(offerFeedAction: DeepLinkAction.FeedNavigation, showActionCard: Boolean = true, shouldRefresh: (() -> Unit)? = null) {
        if (offerFeedAction == DeepLinkAction.FeedNavigation.MAIN_FEED) {
            feedAnalyticsService.trackMainFeedScreen()
        }
        this.offerFeedAction = offerFeedAction
        this.showActionCard = showActionCard

        // Only sub feeds notify the optional util that a detail feed was opened.
        if (offerFeedAction is DeepLinkAction.FeedNavigation.OfferSubFeed) {
            feedViewModelUtil?.detailFeedOpened()
        }

        // The early return skips newState, so the screen is updated only once the refresh changes
        // the store.
        if (offerFeedAction == DeepLinkAction.FeedNavigation.MAIN_FEED && feedTranslator.shouldRefreshOnFeedShow(store.state)) {
            shouldRefresh?.invoke()
            return
        }

        // Checks the raw paged items in the store, not the mapped rows, so a feed whose sections
        // all map to nothing still counts as having items.
        if (hasItems()) {
            newState(store.state)
        } else {
            // Before the session is known the feed waits in the store, which loads it once it is.
            if (!hasAuthenticationBeenDetermined()) store.dispatch(FeedAction.NavigateToContentFeed(offerFeedAction))
            shouldRefresh?.invoke()
        }
    }

    /**
     * Asks the store to reload the current feed from the start; does nothing before onStart.
     */
    fun reset() {
        withFeedNavigationAction { offerFeed ->
            store.dispatch(FeedAction.Refresh(offerFeed))
        }
    }

    /**
     * Asks the store for the next page of the current feed; does nothing before onStart.
     */
    fun loadNextPage() {
        withFeedNavigationAction { offerFeed ->
            store.dispatch(FeedAction.LoadMore(offerFeed))
        }
    }

    /**
     * Reads the feed entry for the current action from store.state, reports its error, and pushes
     * a new snapshot into the mapping pipeline. When the entry has an error its sections are
     * replaced by null, so the published list becomes null while the error is shown. If no entry
     * exists for the action, nothing is pushed or posted.
     */
    override fun newState(state: BaseAppState) {
        withFeedNavigationAction { offerFeed ->
            feedTranslator.getFeedEntryByAction(store.state, offerFeed)?.also { feedEntry ->
                handleError(feedEntry.pagedData.error)
                val sections = if (feedEntry.pagedData.error == null) {
                    feedEntry.pagedData.items
                } else {
                    null
                }

                val userLocation = feedTranslator.getUsersLastKnowLocation(store.state)
                val authenticated = feedTranslator.getAuthenticationStatus(store.state)
                // A missing lock status counts as locked, so items render locked until the store
                // says otherwise.
                val isLocked = feedTranslator.getOffersLocked(store.state) ?: true
                // Pushing here runs on the caller's thread, but the mapping itself moves to the
                // computation scheduler downstream.
                appStateInputSubject.onNext(
                    AppStateInput(
                        sections = sections,
                        inlineHeaderItems = feedEntry.inlineHeader?.headerItems,
                        userLocation = userLocation,
                        loading = feedEntry.pagedData.loading,
                        authenticated = authenticated,
                        isLocked = isLocked,
                        feedError = feedEntry.pagedData.error,
                        feedContext = feedEntry.feedContext
                    )
                )

                // Mirrors the entry's action error on every update, so it clears as soon as the
                // store does, for example after onErrorHandled.
                errorLiveData.update(feedEntry.actionError)

                if (showActionCard) {
                    actionCardLiveData.update(feedEntry.floatingActionCard)
                } else {
                    actionCardLiveData.update(null)
                }
            }
        }
    }

    /**
     * True only when the feed action equals MAIN_FEED; it picks the loading style and whether the
     * alert banner is shown.
     */
    private fun isMainFeed() = offerFeedAction == DeepLinkAction.FeedNavigation.MAIN_FEED

    /**
     * Tracks a tap on a section header's action for the current feed; does nothing before onStart.
     */
    fun onHeaderActionClicked(analytics: List<Analytic>?) {
        withFeedNavigationAction { offerFeed ->
            store.dispatch(FeedAction.TrackContentFeedSectionHeaderActionTapped(offerFeed, analytics))
        }
    }

    /** The action card's action was taken: tracked as a tapped item with the card's action analytics. */
    fun onActionCardActionClicked(floatingActionCard: FloatingActionCard) {
        // Both card kinds carry their own action analytics; either may be null, and then null
        // props are tracked.
        val analytics = when (floatingActionCard) {
            is FloatingActionCard.BoostingActionCard -> floatingActionCard.actionAnalytics
            is FloatingActionCard.BlueprintActionCard -> floatingActionCard.actionAnalytics
        }
        onFeedItemClicked(analytics?.props)
    }

    /** The explanation modal's answer: true hides the action card. */
    fun shouldHideFloatingActionCard(hide: Boolean) {
        // A false answer leaves the current card in place.
        if (hide) actionCardLiveData.update(null)
    }

    /** The view has rebuilt its list: the reset is no longer pending. */
    fun onResetScrollPositionHandled() {
        resetScrollPositionLiveData.value = false
    }

    /**
     * Records a tapped feed item with its analytics, tagged with the current feed.
     */
    fun onFeedItemClicked(analytics: List<Analytic>?) {
        withFeedNavigationAction { offerFeed ->
            store.dispatch(FeedAction.TrackContentFeedItemTapped(offerFeed, analytics))
        }
    }

    /**
     * Dispatches the action unchanged and untagged, so unlike most handlers it works even before
     * onStart.
     */
    fun onActionEmitted(action: DoshAction) {
        store.dispatch(action)
    }

    /**
     * Passes the revealed offer and its remaining redemption time to the store so it can activate
     * the offer for the current feed.
     */
    fun onFeedItemRevealed(offerId: String, timeLeftToRedeem: Long, analytic: List<Analytic>?) {
        withFeedNavigationAction { offerFeed ->
            store.dispatch(
                FeedAction.ActivateOfferRevealed(offerId, timeLeftToRedeem, analytic, offerFeed)
            )
        }
    }

    /**
     * Tracks a tap on the unlock control for the current feed.
     */
    fun onUnlockClicked() {
        withFeedNavigationAction { offerFeed ->
            store.dispatch(FeedAction.TrackContentFeedUnlockTapped(offerFeed))
        }
    }

    /**
     * Tells the store the action error was shown, so the next state clears errorLiveData.
     */
    fun onErrorHandled() {
        withFeedNavigationAction { offerFeed ->
            store.dispatch(FeedAction.ActionErrorHandled(offerFeed))
        }
    }

    /**
     * Each new bounds value rebuilds the list from the latest snapshot, unless the combined pair
     * equals the previous one.
     */
    fun updateFeedViewBounds(feedViewBounds: FeedViewBounds) {
        feedViewBoundsSubject.onNext(feedViewBounds)
    }

    /**
     * Parsing is delegated entirely to the deep link manager.
     */
    fun convertURLToDeepLinkAction(url: String): DeepLinkAction {
        return deepLinkManager.parse(url)
    }

    /**
     * Asks the store to drop a whole section from the current feed; the id may be null and is
     * passed through as is.
     */
    fun removeSection(sectionId: String?) {
        withFeedNavigationAction { offerFeed ->
            store.dispatch(FeedAction.RemoveSectionAction(sectionId, offerFeed))
        }
    }

    /**
     * Asks the store to drop one item from a section of the current feed.
     */
    fun removeItemInSection(sectionId: String?, itemId: String?) {
        withFeedNavigationAction { offerFeed ->
            store.dispatch(FeedAction.RemoveOfferAction(sectionId, itemId, offerFeed))
        }
    }

    /**
     * Closes the feed in the store only if onStart ran, then stops receiving states and ends the
     * mapping pipeline so neither keeps this model alive.
     */
    override fun onCleared() {
        super.onCleared()
        withFeedNavigationAction { offerFeed ->
            store.dispatch(FeedAction.Close(offerFeed))
        }
        store.unsubscribe(this)
        sectionsSubjectSubscription?.unsubscribe()
    }

    /**
     * Runs func with the current feed action and returns its result, or returns null without
     * running it when onStart has not set one. It serves both as a guard for dispatches and as a
     * way to compute a nullable value.
     */
    private fun <T> withFeedNavigationAction(func: (DeepLinkAction.FeedNavigation) -> T): T? {
        offerFeedAction?.let { offerFeed ->
            return func(offerFeed)
        }
        return null
    }

    /**
     * Decides whether to show the entry's empty state. While loading, the feed counts as having
     * items, so the empty state is cleared. After loading, it counts as having items if any row
     * exists or an error is present. Example: loading ended, an empty list and no error gives the
     * entry's emptyState. If the entry cannot be found, the previous value stays.
     */
    private fun updateEmptyFeedStatus(wrappersFormerOut: WrappersFormerOut) {
        withFeedNavigationAction { offerFeed ->
            val hasItems = if (wrappersFormerOut.loadingMode == LoadingMode.NOT_LOADING) {
                (!wrappersFormerOut.feedWrappers.isNullOrEmpty()) || wrappersFormerOut.feedError != null
            } else {
                true
            }
            if (hasItems) {
                emptyFeedStatusLiveData.update(null)
            } else {
                val feedEntry = feedTranslator.getFeedEntryByAction(store.state, offerFeed)
                feedEntry?.also { feedEntry ->
                    emptyFeedStatusLiveData.update(feedEntry.emptyState)
                }
            }
        }
    }

    /**
     * Tracks whether the store's paged data for the current feed has any items; false before
     * onStart, when the entry is missing or when the items are null.
     */
    private fun hasItems(): Boolean {
        var hasItems = false
        withFeedNavigationAction { offerFeed ->
            val feedEntry = feedTranslator.getFeedEntryByAction(store.state, offerFeed)
            feedEntry?.pagedData?.let { pagedData ->
                hasItems = pagedData.items.orEmpty().isNotEmpty()
            }
        }
        return hasItems
    }

    /**
     * Builds the single pipeline that turns snapshots and bounds into published rows. The mapping
     * runs on the computation scheduler, and the results are delivered on the main scheduler in a
     * fixed order.
     */
    private fun observerSectionsSubject() {
        // Sections are deep-copied before the equality check and the mapping, because mapping
        // writes into items (for example the account summary name and image) and those writes must
        // not reach the objects held in the store.
        sectionsSubjectSubscription = Observable.combineLatest(
            appStateInputSubject,
            feedViewBoundsSubject
        ) { appStateInput, feedViewBounds ->
            appStateInput.copy(sections = sectionsDeepCopy(appStateInput.sections)) to feedViewBounds
        }
            .distinctUntilChanged()
            .observeOn(computationScheduler)
            .map<WrappersFormerOut> { (appStateInput, feedViewBounds) ->
                val featureAppState = featureTranslator.getFeatureAppState(store.state)
                // The instant offers icon stays off when the feature state is missing.
                val instantOffersFeatureEnabled = featureAppState?.instantOffersIcon?.enabled ?: false
                // Search is offered only to logged-in users whose feature flag allows it.
                val isSearchEnabled =
                    appStateInput.authenticated && featureTranslator.isSearchFeatureEnabled(store.state)

                // Null sections give a null list rather than an empty one, which the loading logic
                // below treats as nothing to show.
                val feedWrappers = appStateInput.sections?.let { sectionsList ->
                    val returnSections = mutableListOf<FeedItemWrapper>()
                    // The section index is passed so that only sections after the first get a
                    // spacing margin.
                    sectionsList.forEachIndexed { sectionIndex, section ->
                        returnSections.addAll(
                            mapSectionToItemWrappers(
                                section,
                                appStateInput.userLocation,
                                feedViewBounds,
                                instantOffersFeatureEnabled,
                                appStateInput.isLocked,
                                appStateInput.authenticated,
                                isSearchEnabled,
                                sectionIndex
                            )
                        )
                    }
                    returnSections
                }

                val inlineHeaderData = mapInlineHeaderData(appStateInput)

                // The alert banner goes at the very top and only above a non-empty list, so it
                // never makes an otherwise empty feed look filled.
                if (!feedWrappers.isNullOrEmpty()) {
                    addAlertBanner()?.also { feedWrappers.add(0, it) }
                }

                // Chooses the loading style from whether rows exist. With no rows and a load
                // running: a sub feed or a logged-out main feed gets LOADING_DOTS, and a logged-in
                // main feed gets LOADING_DOTS_MESSAGE, with a null list. With no rows and no load,
                // the style is NOT_LOADING and the empty or null list is kept. With rows, a
                // running load adds a trailing Loading row instead.
                val loadingMode: LoadingMode
                val returnItems = if (feedWrappers.isNullOrEmpty()) {
                    loadingMode = when {
                        !appStateInput.loading -> LoadingMode.NOT_LOADING
                        !isMainFeed() -> LoadingMode.LOADING_DOTS
                        appStateInput.authenticated -> LoadingMode.LOADING_DOTS_MESSAGE
                        else -> LoadingMode.LOADING_DOTS
                    }
                    if (appStateInput.loading) {
                        // Publishing null rather than an empty list while loading keeps the empty
                        // state from appearing before the load ends.
                        null
                    } else {
                        feedWrappers
                    }
                } else {
                    if (appStateInput.loading) {
                        // The trailing Loading row shows the next page is on its way below the
                        // rows already shown.
                        feedWrappers.add(FeedItemWrapper.Loading)
                    }
                    loadingMode = LoadingMode.NOT_LOADING
                    feedWrappers
                }

                return@map WrappersFormerOut(inlineHeaderData, returnItems, loadingMode, appStateInput.feedError)
            }
            .onBackpressureLatest()
            .subscribeOn(computationScheduler)
            .observeOn(mainScheduler)
            .subscribe(
                {
                    // The loading mode goes first: the empty state shows only once loading ends.
                    inlineLoadingLiveData.update(it.loadingMode)
                    // Needs the loading mode and error from the same result to decide between
                    // clearing and showing the empty state.
                    updateEmptyFeedStatus(it)
                    feedLiveData.update(it.feedWrappers)
                    inlineHeaderLiveData.update(it.inlineHeaderData)

                    // Scroll position resets whenever the list is null or empty, so a list rebuilt
                    // after a refresh starts at the top.
                    if (it.feedWrappers.isNullOrEmpty()) {
                        resetScrollPositionLiveData.value = true
                    }

                    // Checked after every result, so the modal can appear as soon as a load
                    // finishes.
                    checkBoostEducationModal(it.loadingMode)
                },
                {
                    // Reported as a feed error; under Rx rules this error also ends the
                    // subscription, so later snapshots are not mapped.
                    handleError(it)
                }
            )
    }

    /**
     * A null status from the translator means the login state is not yet known.
     */
    fun hasAuthenticationBeenDetermined(): Boolean {
        return feedTranslator.getNullableAuthenticationStatus(store.state) != null
    }

    /**
     * Only an UNLOCKED bonus can be started; taps in any other state, or with missing metadata,
     * are ignored.
     */
    fun onStartBonusClicked(sectionId: String, contentFeedItemBonus: ContentFeedItemBonus) {
        if (contentFeedItemBonus.bonus?.metadata?.state != ContentFeedItemBonusState.UNLOCKED) return

        withFeedNavigationAction { offerFeed ->
            store.dispatch(
                FeedAction.ActivateBonus(
                    sectionId = sectionId,
                    id = contentFeedItemBonus.id,
                    subFeed = offerFeed
                )
            )
        }
    }

    /**
     * Only a COMPLETED bonus can be redeemed; any other state is ignored.
     */
    fun onRewardBonusClicked(sectionId: String, contentFeedItemBonus: ContentFeedItemBonus) {
        if (contentFeedItemBonus.bonus?.metadata?.state != ContentFeedItemBonusState.COMPLETED) return

        withFeedNavigationAction { offerFeed ->
            store.dispatch(
                FeedAction.RedeemBonus(
                    sectionId = sectionId,
                    id = contentFeedItemBonus.id,
                    subFeed = offerFeed
                )
            )
        }
    }

    /**
     * Maps one section to its rows. A vertical section maps each item by type and skips unknown
     * types. A horizontal section is shaped by its first item: a map, a featured carousel,
     * bonuses, a welcome offer, or a generic horizontal row. A non-empty result is then decorated.
     * Example: a titled vertical section with a video header, a separator and two cards becomes
     * VideoHeader, Title, CardRow(card1, card2), Separator.
     */
    private fun mapSectionToItemWrappers(
        section: Section,
        userLocation: Location?,
        feedViewBounds: FeedViewBounds,
        instantOffersIconFeatureAllowed: Boolean,
        locked: Boolean,
        isAuthenticated: Boolean,
        isSearchEnabled: Boolean,
        sectionIndex: Int
    ): List<FeedItemWrapper> {
        val sectionItems = mutableListOf<FeedItemWrapper>()
        if (section.isVertical) {
            section.content.items?.forEach { sectionItem ->
                when {
                    sectionItem is ContentFeedItemImageCardFullWidth -> addFullWidthCardImage(sectionItem, sectionItems)
                    // Brand info items whose display preference is neither CASHBACK nor
                    // FAVORITE_STATUS match no branch and are dropped.
                    sectionItem is ContentFeedItemBrandInfo && sectionItem.displayPreference == "CASHBACK" -> addBrandInfoItemsVertically(
                        sectionItem,
                        sectionItems,
                        instantOffersIconFeatureAllowed,
                        locked
                    )
                    sectionItem is ContentFeedItemBrandInfo && sectionItem.displayPreference == "FAVORITE_STATUS" -> addFavoriteItems(
                        sectionItem,
                        sectionItems
                    )
                    // Cards are paired two per row; see addCardAsGrid.
                    sectionItem is ContentFeedItemCard -> addCardAsGrid(
                        sectionItem,
                        sectionItems,
                        instantOffersIconFeatureAllowed,
                        locked
                    )
                    sectionItem is ContentFeedItemSlideToRevealCard -> addRevealedItemVertically(
                        section.id,
                        sectionItem,
                        sectionItems,
                        locked
                    )
                    sectionItem is ContentFeedItemCallout -> addCallout(sectionItem, sectionItems)
                    sectionItem is ContentFeedItemHTMLText -> addHTMLText(sectionItem, sectionItems)
                    sectionItem is ContentFeedItemHeroOffer -> addHeroOffer(sectionItem, sectionItems)
                    sectionItem is ContentFeedItemOfferShare -> addOfferShare(sectionItem, sectionItems)
                    sectionItem is ContentFeedItemVenues -> addVenues(sectionItem, isAuthenticated, isSearchEnabled, instantOffersIconFeatureAllowed, sectionItems)
                    sectionItem is ContentFeedItemCardTypeInfo -> addCardTypeInfo(sectionItem, sectionItems)
                    sectionItem is ContentFeedItemInlineOffer -> addInlineOffer(sectionItem, sectionItems)
                    sectionItem is ContentFeedItemWelcomeOffer -> addWelcomeOffer(section, sectionItem, sectionItems)
                    // Activation cards are packed into rows up to the column count reported by the
                    // view bounds.
                    sectionItem is ContentFeedItemActivationCard -> addActivationCardAsGrid(
                        sectionItem,
                        feedViewBounds.activationCardViewBounds,
                        sectionItems,
                        locked
                    )
                    sectionItem is ContentFeedItemActivation -> addVerticalBankOfferActivation(
                        sectionItem,
                        sectionItems,
                        locked
                    )
                    sectionItem is ContentFeedItemEducationCard -> addVerticalProgramEducation(
                        section.id,
                        sectionItem,
                        sectionItems
                    )
                    sectionItem is ContentFeedItemSettingsRow -> addSettingsRow(sectionItem, sectionItems)
                    sectionItem is ContentFeedItemSearch -> addSearchItem(sectionItem, sectionItems)
                    sectionItem is ContentFeedItemAccountSummary -> addAccountSummary(sectionItem, sectionItems)
                    sectionItem is ContentFeedItemHeroProductOfferActivation -> addHeroProductOfferActivation(
                        sectionItem,
                        sectionItems
                    )
                    else -> noOp()
                }
            }
        } else {
            // Only the first item picks the layout; a horizontal section with no items falls to
            // addHorizontalItems, which adds nothing.
            when (val firstItem = section.content.items?.firstOrNull()) {
                is ContentFeedItemMap -> addMapItem(
                    section,
                    firstItem,
                    userLocation,
                    sectionItems,
                    feedViewBounds.mapViewBounds,
                    locked
                )
                is ContentFeedItemFeatured -> addFeaturedItem(section, sectionItems, locked)
                is ContentFeedItemBonus -> addBonusItems(section, sectionItems)
                is ContentFeedItemWelcomeOffer -> addWelcomeOffer(section, firstItem, sectionItems)
                else -> addHorizontalItems(section, sectionItems, instantOffersIconFeatureAllowed, locked)
            }
        }
        // A section that produced no rows gets no title, margin, video header or separator.
        if (sectionItems.size > 0) {
            addTitleIfNeeded(section, 0, sectionItems, sectionIndex)
            if (section.requiresVideoHeader) {
                // Inserted at index 0 after the title, so the video header ends up above the
                // title.
                sectionItems.add(0, FeedItemWrapper.VideoHeader)
            }
            if (section.includeSeparator) {
                sectionItems.add(FeedItemWrapper.Separator)
            }
        }
        return sectionItems
    }

    /**
     * Inserts a title row at index when the section has one, otherwise a spacing margin if
     * sectionRequiresMargin allows. The title is force-unwrapped, so hasTitle must imply a
     * non-null title or this throws.
     */
    private fun addTitleIfNeeded(section: Section, index: Int, sectionItems: MutableList<FeedItemWrapper>, sectionIndex: Int) {
        if (section.hasTitle()) {
            sectionItems.add(
                index,
                FeedItemWrapper.Title(
                    itemId = section.id,
                    pill = section.pill,
                    title = section.title!!,
                    actionButton = section.actionButton,
                    description = section.description,
                    analytics = section.analytics,
                    titleIconBase64 = section.titleIconBase64,
                    titleAction = section.titleAction
                )
            )
        } else {
            if (sectionRequiresMargin(section, sectionIndex)) {
                sectionItems.add(index, FeedItemWrapper.SectionMargin)
            }
        }
    }

    /**
     * Maps, video headers and sections starting with brand info, inline offers or activations
     * never get a margin. Any other section gets one unless it is the first in the feed. Example:
     * a card section at index 2 gets a margin; the same section at index 0 does not.
     */
    private fun sectionRequiresMargin(section: Section, sectionIndex: Int): Boolean {
        return when {
            section.isMap -> false
            section.requiresVideoHeader -> false
            section.content.items?.firstOrNull() is ContentFeedItemBrandInfo -> false
            section.content.items?.firstOrNull() is ContentFeedItemInlineOffer -> false
            section.content.items?.firstOrNull() is ContentFeedItemActivation -> false
            else -> sectionIndex != 0
        }
    }

    /**
     * Wraps brand info in list layout, carrying the instant offers flag and lock state.
     */
    private fun addBrandInfoItemsVertically(
        sectionContentItem: ContentFeedItemBrandInfo,
        sectionItems: MutableList<FeedItemWrapper>,
        instantOffersIconFeatureAllowed: Boolean,
        locked: Boolean
    ) {
        sectionItems.add(
            FeedItemWrapper.BrandInfo(
                sectionContentItem,
                instantOffersIconFeatureAllowed,
                locked,
                SectionLayout.LIST
            )
        )
    }

    /**
     * Favorite status brand info is shown as a list row with no lock or icon flags.
     */
    private fun addFavoriteItems(
        sectionContentItem: ContentFeedItemBrandInfo,
        sectionItems: MutableList<FeedItemWrapper>
    ) {
        sectionItems.add(FeedItemWrapper.FavoritedItem(sectionContentItem, SectionLayout.LIST))
    }

    private fun addFullWidthCardImage(
        sectionContentItem: ContentFeedItemImageCardFullWidth,
        sectionItems: MutableList<FeedItemWrapper>
    ) {
        sectionItems.add(FeedItemWrapper.FullWidthCard(sectionContentItem))
    }

    /**
     * Pairs consecutive cards into rows of two by filling the right slot of the last row. Example:
     * cards A, B, C give CardRow(A, B) and CardRow(C, null). Any other row in between starts a new
     * pair, and rows never span sections because each section has its own list.
     */
    private fun addCardAsGrid(
        sectionContentItem: ContentFeedItemCard,
        sectionItems: MutableList<FeedItemWrapper>,
        instantOffersIconFeatureAllowed: Boolean,
        locked: Boolean
    ) {
        val lastCard = sectionItems.lastOrNull() as? FeedItemWrapper.CardRow

        if (lastCard == null || lastCard.right != null) {
            sectionItems.add(
                FeedItemWrapper.CardRow(
                    sectionContentItem,
                    null,
                    instantOffersIconFeatureAllowed,
                    locked
                )
            )
        } else {
            // Fills the existing row in place; no new wrapper is added.
            lastCard.right = sectionContentItem
        }
    }

    /**
     * Packs consecutive activation cards into rows of at most maxColumns. Example: maxColumns 3
     * and four cards give rows of three and one. With maxColumns 0 the size check always passes,
     * so each card gets its own row.
     */
    private fun addActivationCardAsGrid(
        sectionContentItem: ContentFeedItemActivationCard,
        activationCardViewBounds: FeedViewBounds.ActivationCardViewBounds,
        sectionItems: MutableList<FeedItemWrapper>,
        locked: Boolean
    ) {
        val lastRow = sectionItems.lastOrNull() as? FeedItemWrapper.ActivationCardRow
        if (lastRow == null || lastRow.items.size >= activationCardViewBounds.maxColumns) {
            sectionItems.add(
                FeedItemWrapper.ActivationCardRow(
                    columnSpacing = activationCardViewBounds.columnSpacing,
                    items = mutableListOf(sectionContentItem),
                    locked = locked
                )
            )
        } else {
            // Appends to the existing row's mutable list in place.
            lastRow.items.add(sectionContentItem)
        }
    }

    /**
     * With location permission and settings on, it builds a live map: a marker per venue, bounds
     * that include all of them, a zoom level that fits those bounds into the view size, and
     * clusters around the user. Otherwise it adds a placeholder map with no clusters or venues,
     * the live flag false, zoom 0 and center 0,0.
     */
    private fun addMapItem(
        section: Section,
        firstSectionContentItem: ContentFeedItemMap,
        userLocation: Location?,
        sectionItems: MutableList<FeedItemWrapper>,
        mapViewBounds: FeedViewBounds.MapViewBounds,
        locked: Boolean
    ) {
        if (locationUtils.locationPermissionGranted() && locationUtils.locationSettingsAreEnabled()) {
            // The bounds builder cannot build from zero points, so a map with no venues adds no
            // row at all.
            if (firstSectionContentItem.venues.isEmpty()) {
                return
            }
            // A venue without a cashback display gets an empty title.
            val storeItems = firstSectionContentItem.venues.map { venue ->
                BrandStoreItem(
                    title = venue.offer.cashBack?.display ?: "",
                    subtitle = "",
                    location = LatLng(venue.location.lat, venue.location.lon),
                    background = venue.brand.logo,
                    venue = venue
                )
            }

            val bounds = LatLngBounds.builder().also {
                storeItems.forEach { item -> it.include(item.location) }
            }.build()

            val zoomLevel = BrandMapUtils.getZoomLevelForBounds(
                bounds,
                mapViewBounds.width,
                mapViewBounds.height,
                mapViewBounds.paddingFactor
            )

            val userLatLng = userLocation?.let {
                LatLng(it.lat, it.lon)
            }
            // The user position is optional; null is passed through when no location is known.
            val clusters = BrandMapUtils.generateClusters(storeItems, userLatLng, zoomLevel)
            sectionItems.add(
                FeedItemWrapper.MapItem(
                    firstSectionContentItem.id,
                    section.title,
                    section.actionButton,
                    clusters,
                    true,
                    firstSectionContentItem.venues,
                    firstSectionContentItem.analytics,
                    zoomLevel = zoomLevel,
                    center = bounds.center,
                    locked = locked
                )
            )
        } else {
            sectionItems.add(
                FeedItemWrapper.MapItem(
                    firstSectionContentItem.id,
                    section.title,
                    section.actionButton,
                    emptySet(),
                    false,
                    listOf(),
                    firstSectionContentItem.analytics,
                    zoomLevel = 0.0,
                    center = LatLng(0.0, 0.0),
                    locked = locked
                )
            )
        }
    }

    /**
     * Gathers only the featured items of the section, each tagged with the lock state. The first
     * item's display size picks a default or short carousel for all of them. An empty list adds
     * nothing.
     */
    private fun addFeaturedItem(
        section: Section,
        sectionItems: MutableList<FeedItemWrapper>,
        locked: Boolean
    ) {
        val featuredItems = section.content.items
            ?.mapNotNull { it as? ContentFeedItemFeatured }
            ?.map { FeaturedItemWrapper.Item(it, locked) }

        featuredItems?.also {
            when (val item = it.firstOrNull()) {
                is FeaturedItemWrapper.Item -> {
                    when (item.item.displaySize) {
                        ContentFeedItemFeatured.DisplaySize.DEFAULT -> {
                            sectionItems.add(FeedItemWrapper.FeaturedItem(section.id, section.shouldAutoScroll, featuredItems))
                        }
                        ContentFeedItemFeatured.DisplaySize.SHORT -> {
                            sectionItems.add(FeedItemWrapper.FeaturedItemShort(section.id, section.shouldAutoScroll, featuredItems))
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds the reveal card only when a feed action is set, since the card carries it for its own
     * dispatches.
     */
    private fun addRevealedItemVertically(
        sectionId: String,
        sectionContentItem: ContentFeedItemSlideToRevealCard,
        sectionItems: MutableList<FeedItemWrapper>,
        locked: Boolean
    ) {
        withFeedNavigationAction { offerFeed ->
            sectionItems.add(
                FeedItemWrapper.RevealCard(
                    sectionId,
                    sectionContentItem,
                    locked,
                    offerFeed
                )
            )
        }
    }

    /**
     * Maps each supported item to a horizontal cell and drops the rest, adding one horizontal row
     * only if any cell remains. For activation items, the offer counts as activated if its own
     * details say so or if the boost state marks its activation id as activated. This lets an
     * offer activated through boost show as activated before the feed data changes.
     */
    private fun addHorizontalItems(
        section: Section,
        sectionItems: MutableList<FeedItemWrapper>,
        instantOffersIconFeatureAllowed: Boolean,
        locked: Boolean
    ) {
        section.content.items?.mapNotNull { sectionContentItem ->
            when (sectionContentItem) {
                is ContentFeedItemCard -> FeedItemWrapper.SectionItem.Card(
                    sectionContentItem,
                    instantOffersIconFeatureAllowed,
                    locked,
                    SectionLayout.HORIZONTAL
                )
                is ContentFeedItemIconTitle -> FeedItemWrapper.SectionItem.IconTitle(sectionContentItem, locked)
                is ContentFeedItemSmallLogo -> FeedItemWrapper.SectionItem.SmallLogo(sectionContentItem, locked)
                is ContentFeedItemIconLarge -> FeedItemWrapper.SectionItem.LargeIcon(sectionContentItem, locked)
                is ContentFeedItemImageCard -> FeedItemWrapper.SectionItem.ImageCard(sectionContentItem, locked)
                is ContentFeedItemTimeBasedOfferCard -> FeedItemWrapper.SectionItem.TimeBasedCard(
                    section.id,
                    sectionContentItem,
                    instantOffersIconFeatureAllowed,
                    locked
                )
                is ContentFeedItemActivation -> {
                    val activated = sectionContentItem.offerItemActivationDetails.activated ||
                        boostTranslator
                            .getBoostAppState(store.state)
                            ?.activatedOffers
                            ?.get(sectionContentItem.offerItemActivationDetails.activationId) == true
                    FeedItemWrapper.SectionItem.Activation(sectionContentItem, locked, activated)
                }
                is ContentFeedItemProductOfferActivation -> {
                    val activated = sectionContentItem.offerItemActivationDetails.activated ||
                        boostTranslator
                            .getBoostAppState(store.state)
                            ?.activatedOffers
                            ?.get(sectionContentItem.offerItemActivationDetails.activationId) == true
                    FeedItemWrapper.SectionItem.ProductOfferActivation(sectionContentItem, activated)
                }
                else -> null
            }
        }?.also { horizontalItems ->
            if (horizontalItems.isNotEmpty()) {
                sectionItems.add(
                    FeedItemWrapper.HorizontalSectionContent(
                        section.id,
                        horizontalItems,
                        locked
                    )
                )
            }
        }
    }

    /**
     * Collects the section's bonus items into a single bonus row; the row is added even if the
     * list is empty.
     */
    private fun addBonusItems(
        section: Section,
        sectionItems: MutableList<FeedItemWrapper>
    ) {
        section.content.items?.mapNotNull { sectionContentItem ->
            when (sectionContentItem) {
                is ContentFeedItemBonus -> sectionContentItem
                else -> null
            }
        }?.also {
            sectionItems.add(FeedItemWrapper.BonusItem(section.id, it))
        }
    }

    /**
     * Only Timed sections have an expiration; other kinds pass null.
     */
    private fun addWelcomeOffer(
        section: Section,
        sectionContentItem: ContentFeedItemWelcomeOffer,
        sectionItems: MutableList<FeedItemWrapper>
    ) {
        sectionItems.add(
            FeedItemWrapper.WelcomeOffer(
                uiModel = WelcomeOfferUiModel(
                    id = section.id,
                    expiration = (section as? Timed)?.expiration,
                    offers = sectionContentItem.offers,
                    buttonText = sectionContentItem.button,
                    buttonAction = sectionContentItem.buttonAction,
                    selectedOffer = sectionContentItem.selectedOffer,
                    subText = sectionContentItem.subText
                )
            )
        )
    }

    private fun addVerticalBankOfferActivation(
        sectionContentItem: ContentFeedItemActivation,
        sectionItems: MutableList<FeedItemWrapper>,
        locked: Boolean
    ) {
        sectionItems.add(FeedItemWrapper.BankOffer(sectionContentItem, locked))
    }

    private fun addVerticalProgramEducation(
        sectionId: String,
        sectionContentItem: ContentFeedItemEducationCard,
        sectionItems: MutableList<FeedItemWrapper>
    ) {
        sectionItems.add(FeedItemWrapper.EducationCard(sectionId, sectionContentItem))
    }

    private fun addSettingsRow(
        sectionContentItem: ContentFeedItemSettingsRow,
        sectionItems: MutableList<FeedItemWrapper>
    ) {
        sectionItems.add(FeedItemWrapper.SettingRow(sectionContentItem))
    }

    /**
     * Shows a search bar inside the feed body, labelled with the text from getSearchCriteria.
     */
    private fun addSearchItem(
        sectionContentItem: ContentFeedItemSearch,
        sectionItems: MutableList<FeedItemWrapper>
    ) {
        val inlineSearchItem = InlineHeaderItem.SearchBar(sectionContentItem)
        sectionItems.add(FeedItemWrapper.HeaderItem.SearchBarItem(inlineSearchItem, getSearchCriteria()))
    }

    /**
     * Builds the search label by priority: search term and search location together, then the term
     * with the user's city and state, then the term alone, then the location alone, else null. The
     * user's address is used only when permission can be requested, is granted and location
     * settings are on. Example: term "pizza", no search location and a known address gives the
     * results header built from the term and the formatted city and state.
     */
    private fun getSearchCriteria(): String? {
        val address = if (locationUtils.canRequestLocationPermissions() &&
            locationUtils.locationPermissionGranted() &&
            locationUtils.locationSettingsAreEnabled()
        ) {
            feedTranslator.getUsersLastKnownAddress(store.state)
        } else {
            null
        }

        return withFeedNavigationAction { offerFeed ->
            val feedEntry = feedTranslator.getFeedEntryByAction(store.state, offerFeed)

            val searchLocation = feedEntry?.searchLocationToDisplay

            val searchTerm = feedEntry?.searchTermToDisplay

            if (!searchTerm.isNullOrEmpty() && !searchLocation.isNullOrEmpty()) {
                getApplication<Application>().getString(
                    R.string.dosh_offers_results_header,
                    searchTerm,
                    searchLocation
                )
            } else if (!searchTerm.isNullOrEmpty() && address != null) {
                getApplication<Application>().let {
                    it.getString(
                        R.string.dosh_offers_results_header,
                        searchTerm,
                        it.getString(R.string.dosh_search_user_location_field_hint, address.city, address.state)
                    )
                }
            } else if (!searchTerm.isNullOrEmpty()) {
                searchTerm
            } else if (!searchLocation.isNullOrEmpty()) {
                searchLocation
            } else {
                null
            }
        }
    }

    /**
     * Copies the account name and profile image from the store onto the item. The item belongs to
     * the deep copy, so the store's own item is not changed; null state leaves both fields null.
     */
    private fun addAccountSummary(
        sectionContentItem: ContentFeedItemAccountSummary,
        sectionItems: MutableList<FeedItemWrapper>
    ) {
        val accountSummaryAppState = feedTranslator.getAccountSummaryAppState(store.state)
        sectionContentItem.name = accountSummaryAppState?.name
        sectionContentItem.profileImageUrl = accountSummaryAppState?.profileImageUrl
        sectionItems.add(FeedItemWrapper.AccountSummaryCard(sectionContentItem))
    }

    private fun addHeroProductOfferActivation(
        sectionContentItem: ContentFeedItemHeroProductOfferActivation,
        sectionItems: MutableList<FeedItemWrapper>
    ) {
        sectionItems.add(FeedItemWrapper.HeroProductOfferActivation(sectionContentItem))
    }

    private fun addHTMLText(sectionContentItem: ContentFeedItemHTMLText, sectionItems: MutableList<FeedItemWrapper>) {
        sectionItems.add(FeedItemWrapper.HTMLText(sectionContentItem))
    }

    private fun addOfferShare(sectionContentItem: ContentFeedItemOfferShare, sectionItems: MutableList<FeedItemWrapper>) {
        sectionItems.add(FeedItemWrapper.OfferShare(sectionContentItem))
    }

    private fun addVenues(
        sectionContentItem: ContentFeedItemVenues,
        isAuthenticated: Boolean,
        isSearchEnabled: Boolean,
        instantOffersIconEnabled: Boolean,
        sectionItems: MutableList<FeedItemWrapper>
    ) {
        sectionItems.add(FeedItemWrapper.Venues(sectionContentItem, isAuthenticated, isSearchEnabled, instantOffersIconEnabled))
    }

    /**
     * Builds the text listing supported card types, plus icon lists for supported and unsupported
     * types. Names are joined with commas, and the last one with an ampersand. Example: A, B, C
     * give "A, B & C"; A, B give "A & B"; A alone gives "A". Unsupported icons are those of all
     * possible types whose name is not supported.
     */
    private fun addCardTypeInfo(cardTypeItem: ContentFeedItemCardTypeInfo, sectionItems: MutableList<FeedItemWrapper>) {
        val supportedText = StringBuilder()
        cardTypeItem.supportedCardTypes.forEachIndexed { index, cardType ->
            when (index) {
                0 -> supportedText.append(cardType.name)
                cardTypeItem.supportedCardTypes.size - 1 -> supportedText.append(" & " + cardType.name)
                else -> supportedText.append(", " + cardType.name)
            }
        }

        val supportedCardTypes = cardTypeItem.supportedCardTypes.map { it.icon }
        // Used as a set of supported names; only the keys are ever read.
        val supported = LinkedHashMap<String, Boolean>()
        cardTypeItem.supportedCardTypes.forEach { supported[it.name] = true }
        val unsupportedCardTypes = cardTypeItem.allPossibleCardTypes
            .filter { !supported.containsKey(it.name) }
            .map { it.icon }

        sectionItems.add(
            FeedItemWrapper.CardTypeInfo(
                cardTypeItem.id,
                cardTypeItem.analytics,
                cardTypeItem.title,
                supportedText.toString(),
                supportedCardTypes,
                unsupportedCardTypes,
                cardTypeItem.actionButton
            )
        )
    }

    private fun addInlineOffer(sectionContentItem: ContentFeedItemInlineOffer, sectionItems: MutableList<FeedItemWrapper>) {
        sectionItems.add(FeedItemWrapper.InlineOffer(sectionContentItem))
    }

    /**
     * Builds an alert card for the main feed only, with one message for each warning found:
     * certificate pinning off, or a sandbox token in use. It returns null when there is nothing to
     * warn about.
     */
    private fun addAlertBanner(): FeedItemWrapper? {
        if (!isMainFeed()) return null
        val messages = mutableListOf<String>()
        val currentState = store.state
        if (!feedTranslator.isCertificatePinningEnabled(currentState)) {
            messages.add(getApplication<Application>().getString(R.string.dosh_alert_message_pinning_disabled))
        }
        if (rootStateTranslator.isUserUsingSandboxToken(currentState)) {
            messages.add(getApplication<Application>().getString(R.string.dosh_alert_message_sanbox_token))
        }
        return if (messages.isEmpty()) {
            null
        } else {
            FeedItemWrapper.AlertCard(messages)
        }
    }

    private fun addCallout(sectionContentItem: ContentFeedItemCallout, sectionItems: MutableList<FeedItemWrapper>) {
        sectionItems.add(FeedItemWrapper.Callout(sectionContentItem))
    }

    /**
     * The hero offer counts as activated from its own details or from the boost state's activated
     * ids. A missing offer or missing activation details count as not activated.
     */
    private fun addHeroOffer(sectionContentItem: ContentFeedItemHeroOffer, sectionItems: MutableList<FeedItemWrapper>) {
        val activated = sectionContentItem.offer?.activationDetails?.let {
            it.activated ||
                boostTranslator
                    .getBoostAppState(store.state)
                    ?.activatedOffers
                    ?.get(it.activationId) == true
        } == true
        sectionItems.add(FeedItemWrapper.HeroOffer(
            sectionContentItem,
            rootStateTranslator.showPoweredByDoshMessage(store.state),
            activated
        ))
    }

    /**
     * Always posts a FeedLoadException, even for a null throwable, where both message and cause
     * are null. An authorization failure keeps the cause but no message. Any other error gets a
     * readable message from ErrorHelper.
     */
    private fun handleError(throwable: Throwable?) {
        val feedException = if (throwable is NotAuthorizedException) {
            FeedLoadException(message = null, cause = throwable)
        } else {
            FeedLoadException(
                message = throwable?.let {
                    ErrorHelper.getErrorMessage(getApplication(), throwable)
                },
                cause = throwable
            )
        }
        feedErrorLiveData.update(feedException)
    }

    /**
     * Copies each section with a new item list of deep copies, so the mapping can change items
     * freely. The when has no else branch, so it covers every kind of Section. A section whose
     * items are null comes back with an empty list instead.
     */
    private fun sectionsDeepCopy(sections: List<Section>?): List<Section>? {
        if (sections == null) return null
        val sectionsCopy = mutableListOf<Section>()
        sections.forEach {
            val items = mutableListOf<SectionContentItem>()
            it.content.items?.let { items.addAll(it) }
            val copy = when (it) {
                is Standard -> it.copy(content = it.content.copy(items = sectionItemsDeepCopy(items)))
                is Timed -> it.copy(content = it.content.copy(items = sectionItemsDeepCopy(items)))
                is Default -> it.copy(content = it.content.copy(items = sectionItemsDeepCopy(items)))
            }
            sectionsCopy.add(copy)
        }

        return sectionsCopy
    }

    /**
     * Wraps the inline header items with spacing margins: one before every item and one after the
     * last. Example: a search bar and a segment bar give margin, search, margin, segment, margin.
     * Kinds other than search, segment and filter bars still get their leading margin. The scroll
     * effect then decides the background, shadow drawable and shadow height.
     */
    private fun mapInlineHeaderData(appStateInput: AppStateInput): InlineHeaderData {
        val inlineHeaderItems = appStateInput.inlineHeaderItems
        val feedItemHeaderItems = mutableListOf<FeedItemWrapper.HeaderItem>()
        inlineHeaderItems?.forEachIndexed { index, headerItem ->
            feedItemHeaderItems.add(FeedItemWrapper.HeaderItem.InlineHeaderMargin.create())
            when (headerItem) {
                is InlineHeaderItem.SearchBar -> {
                    val searchBarItem = FeedItemWrapper.HeaderItem.SearchBarItem(headerItem, getSearchCriteria())
                    feedItemHeaderItems.add(searchBarItem)
                }
                is InlineHeaderItem.SegmentBar -> {
                    // The segment bar takes the selected segment from the feed context in the
                    // snapshot.
                    val item = FeedItemWrapper.HeaderItem.SegmentBarItem(headerItem, appStateInput.feedContext.segmentId)
                    feedItemHeaderItems.add(item)
                }
                is InlineHeaderItem.FilterBar -> {
                    val item = FeedItemWrapper.HeaderItem.FilterBarItem(headerItem)
                    feedItemHeaderItems.add(item)
                }
                else -> noOp()
            }
            if (index == inlineHeaderItems.size - 1) {
                feedItemHeaderItems.add(FeedItemWrapper.HeaderItem.InlineHeaderMargin.create())
            }
        }

        var shadowBackgroundRes = 0
        var backgroundColorRes = 0
        var shadowHeight = 0
        val scrollEffect = getScrollEffect(feedItemHeaderItems)
        when(scrollEffect) {
            InlineHeaderScrollEffect.SHADOW -> {
                shadowBackgroundRes = R.drawable.dosh_header_shadow
                backgroundColorRes = R.color.dosh_core_white
                shadowHeight = INLINE_HEADER_HEIGHT_SHADOW
            }
            InlineHeaderScrollEffect.FADE -> {
                shadowBackgroundRes = R.drawable.dosh_header_fade
                backgroundColorRes = R.color.dosh_core_white
                shadowHeight = INLINE_HEADER_HEIGHT_FADE
            }
            // With no scroll effect, only the background changes, to transparent; the drawable and
            // the height stay zero.
            InlineHeaderScrollEffect.NONE -> {
                backgroundColorRes = R.color.dosh_core_transparent
                shadowBackgroundRes = INLINE_HEADER_HEIGHT_NONE
            }
        }

        return InlineHeaderData(
            items = feedItemHeaderItems,
            hasScrollEffect = scrollEffect != InlineHeaderScrollEffect.NONE,
            backgroundColorRes = backgroundColorRes,
            shadowHeight = shadowHeight,
            shadowBackgroundRes = shadowBackgroundRes
        )
    }

    /**
     * Takes the effect of the last header item whose effect is not NONE. Example: a search bar
     * with SHADOW followed by a segment bar with FADE gives FADE. If no item has an effect, the
     * result is NONE.
     */
    private fun getScrollEffect(feedItemHeaderItems: List<FeedItemWrapper.HeaderItem>) =
        (feedItemHeaderItems
            .lastOrNull { it.headerItem.scrollEffect != InlineHeaderScrollEffect.NONE }
            ?.headerItem?.scrollEffect
            ?: InlineHeaderScrollEffect.NONE)

    /**
     * Posts true only when boost is enabled, the seen flag in global preferences is false, loading
     * is done and the user is logged in. It reads that flag but never sets it, and it posts on
     * every pass, including false.
     */
    private fun checkBoostEducationModal(loadingMode: LoadingMode) {
        val boostFeatureEnabled = featureTranslator.isBoostFeatureEnabled(store.state)
        val wasBoostEducationModalShown = globalPreferences.get("user_has_seen_boost_education", false)
        val authenticated = rootStateTranslator.isAuthenticated(store.state) == true
        showBoostModalLiveData.update(boostFeatureEnabled &&
                !wasBoostEducationModalShown &&
                loadingMode == LoadingMode.NOT_LOADING &&
                authenticated)
    }

    /**
     * Deep-copies each item through its own deepCopy and returns a mutable list for the section
     * copy.
     */
    private fun sectionItemsDeepCopy(items: List<SectionContentItem>): MutableList<SectionContentItem> {
        return items.map { it.deepCopy() }.toMutableList()
    }

    /**
     * Asks the store to clear the search for the current feed.
     */
    fun clearSearch() {
        withFeedNavigationAction { offerFeed -> store.dispatch(FeedAction.ClearSearch(offerFeed)) }
    }

    /**
     * Asks the store to reload the current feed for the chosen segment; the new selection comes
     * back through the feed context.
     */
    fun onSegmentControlClicked(segmentId: String) {
        withFeedNavigationAction { offerFeed ->
            store.dispatch(FeedAction.RefreshForSegment(segmentId, offerFeed))
        }
    }

    /**
     * Only tracks the tap on the filter bar; nothing is dispatched.
     */
    fun onFilterBarButtonClicked() {
        withFeedNavigationAction {  offerFeed ->
            feedAnalyticsService.trackContentFeedShowByTapped(offerFeed.feedId)
        }
    }

    /**
     * Tracks the removal with both ids, but only the option id is sent to the store.
     */
    fun onFilterBarRemoveButtonClicked(selectorId: String, optionId: String) {
        withFeedNavigationAction {  offerFeed ->
            feedAnalyticsService.trackContentFeedFilterRemove(offerFeed.feedId, selectorId, optionId)
            store.dispatch(FeedAction.RemoveFilter(optionId, offerFeed))
        }
    }

    /**
     * Hands the deep link to the store, tagged with the current feed.
     */
    fun onDeepLinkActionTriggered(deepLink: DeepLinkAction) {
        withFeedNavigationAction { offerFeed ->
            store.dispatch(FeedAction.DeepLinkActionTrigger(offerFeed, deepLink))
        }
    }

    /**
     * Tracks a viewed offer for every cluster that holds exactly one store marker, off the main
     * thread. Larger clusters are not tracked, missing cashback values are sent as 0 and an empty
     * type, and errors are ignored. The subscription is not kept, so it runs to completion.
     */
    fun sendMapOfferViewedAnalytics(clusters: Set<Cluster<out BrandClusterItem>>) {
        Observable.just(clusters)
            .subscribeOn(computationScheduler)
            .subscribe(
                {
                    clusters.forEach { cluster ->
                        if (cluster.items.size == 1) {
                            cluster.items.forEach {
                                if (it is BrandClusterItem.Store) {
                                    val venue = it.item.venue
                                    offersAnalyticsService.onMapOfferViewed(
                                        brandName = venue.brand.name,
                                        cashbackAmount = venue.offer.cashBack?.analyticAmount ?: 0f,
                                        offerId = venue.offer.id,
                                        cashbackType = venue.offer.cashBack?.analyticType ?: ""
                                    )
                                }
                            }
                        }
                    }
                },
                {
                    noOp()
                }
            )
    }

    /**
     * Records the activation's analytic event, when present, before asking the store to activate
     * the offer.
     */
    fun onBoost(offerItemActivationDetails: OfferItemActivationDetails) {
        trackOfferItemActivationDetails(offerItemActivationDetails)
        store.dispatch(BoostAction.Activation(offerItemActivationDetails))
    }

    /**
     * Same order as onBoost, but dispatches a product offer activation.
     */
    fun activateProductOffer(offerItemActivationDetails: OfferItemActivationDetails) {
        trackOfferItemActivationDetails(offerItemActivationDetails)
        store.dispatch(BoostAction.ProductOfferActivation(offerItemActivationDetails))
    }

    /**
     * Dispatches a URL analytics event only when the details carry one.
     */
    private fun trackOfferItemActivationDetails(offerItemActivationDetails: OfferItemActivationDetails) {
        offerItemActivationDetails.analyticEvent?.also { analyticEvent ->
            store.dispatch(UrlAnalyticsAction.Track(analyticEvent))
        }
    }

    /**
     * Tracks the more info event only when both the info and its event are present.
     */
    fun onDisplayOfferMoreInfo(moreInfo: OfferMoreInfo?) {
        moreInfo?.also {
            it.analyticEvent?.also { analyticEvent ->
                store.dispatch(UrlAnalyticsAction.Track(analyticEvent))
            }
        }
    }

    /**
     * Header heights for each scroll effect; the shadow and fade heights are converted by the dp
     * extension, and none stays 0.
     */
    companion object {
        const val INLINE_HEADER_HEIGHT_NONE = 0
        val INLINE_HEADER_HEIGHT_SHADOW = 12.dp
        val INLINE_HEADER_HEIGHT_FADE = 20.dp
    }
}

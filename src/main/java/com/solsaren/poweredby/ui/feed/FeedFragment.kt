/*
 * Runs one content feed screen. It builds a FeedViewModel keyed by the feed action in its
 * arguments, observes that model's LiveData, and turns each emission into changes on the feed
 * list, the inline header, the error/empty layout and the floating action card. Item and header
 * clicks come back through the FeedListener callbacks, which report to the view models and then
 * navigate through Voyage.instance. A reset emission rebuilds the list adapter and its impression
 * tracker. Impression managers follow onResume and onPause, the adapter follows onStart and
 * onStop, and pending animators are cancelled in onDestroyView.
 */
package com.solsaren.poweredby.ui.feed

import android.animation.Animator
import android.animation.AnimatorSet
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.os.Bundle
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat.getColor
import androidx.core.text.buildSpannedString
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.solsaren.poweredby.R
import com.solsaren.poweredby.core.nav.Destination
import com.solsaren.poweredby.core.nav.Voyage
import com.solsaren.poweredby.ui.common.brandmap.BrandClusterItem
import com.solsaren.poweredby.ui.common.extensions.getDp
import com.solsaren.poweredby.ui.common.extensions.withViews
import com.solsaren.poweredby.ui.common.modals.ErrorAlertData
import com.solsaren.poweredby.ui.favorites.FavoritesViewModel
import com.solsaren.poweredby.ui.feed.inline.InlineHeaderFeedAdapter
import com.solsaren.poweredby.ui.feed.inline.InlineHeaderShadowScrollListener
import com.solsaren.poweredby.ui.feed.navigation.FeedNavigationEvent
import com.solsaren.poweredby.ui.feed.navigation.FeedNavigationViewModel
import com.solsaren.poweredby.ui.feed.search.SearchAnimatorHelper
import com.solsaren.poweredby.ui.feed.share.OfferSharingViewModel
import com.solsaren.poweredby.ui.feed.viewholders.bonus.BonusViewModel
import com.solsaren.poweredby.ui.tracking.ImpressionTrackerManager
import com.solsaren.poweredby.ui.tracking.ImpressionTrackerManagerFactory
import com.solsaren.poweredby.ui.utils.PendingTaskManager
import com.solsaren.ui.utils.ErrorHelper
import com.google.maps.android.clustering.Cluster
import dosh.cae.analytics.FeedAnalyticsService
import dosh.cae.event.ImpressionMetadata
import dosh.core.SectionContentItem
import dosh.core.deeplink.DeepLinkAction
import dosh.core.exceptions.FeedLoadException
import dosh.core.model.OfferItemActivationDetails
import dosh.core.model.UrlAction
import dosh.core.model.feed.Analytic
import dosh.core.model.feed.Bonus
import dosh.core.model.feed.ContentFeedFilterBar
import dosh.core.model.feed.FloatingActionCard
import dosh.core.performance.PerformanceInspector
import dosh.core.redux.DoshAction
import dosh.core.redux.action.FavoriteAction
import dosh.core.utils.noOp
import kotlin.Pair
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.solsaren.poweredby.ui.common.EndLessRecyclerView
import com.solsaren.poweredby.ui.feed.inline.InlineHeaderImpressionExtractor
import com.solsaren.poweredby.ui.tracking.ImpressionViewTrackerFactory

/**
 * Each accessor runs findViewById on the receiver's subtree at every read and caches nothing, so
 * repeated reads inside one block repeat the search.
 */
private val View.feedRootView: View get() = findViewById(R.id.feedRootView)
private val View.swipeRefreshLayout: SwipeRefreshLayout get() = findViewById(R.id.swipeRefreshLayout)
private val View.endlessRecyclerView: EndLessRecyclerView get() = findViewById(R.id.endlessRecyclerView)
private val View.inlineHeaderRecyclerView: RecyclerView get() = findViewById(R.id.inlineHeaderRecyclerView)
private val View.inlineHeaderShadow: View get() = findViewById(R.id.inlineHeaderShadow)
private val View.errorEmptyLoadingLayout: ConstraintLayout get() = findViewById(R.id.errorEmptyLoadingLayout)
private val View.errorMessageTextView: TextView get() = findViewById(R.id.errorMessageTextView)
private val View.errorReasonTextView: TextView get() = findViewById(R.id.errorReasonTextView)
private val View.errorButton: TextView get() = findViewById(R.id.errorButton)
private val View.bannerLayout: ConstraintLayout get() = findViewById(R.id.bannerLayout)
private val View.titleTextView: TextView get() = findViewById(R.id.titleTextView)
private val View.subtitleTextView: TextView get() = findViewById(R.id.subtitleTextView)
private val View.iconImageView: ImageView get() = findViewById(R.id.iconImageView)
private val View.editTextTitle: TextView get() = findViewById(R.id.editTextTitle)
private val View.editText: View get() = findViewById(R.id.editText)
private val View.layoutBoostingCard: View get() = findViewById(R.id.layoutBoostingCard)
private val View.text_boosting_bottom: TextView get() = findViewById(R.id.text_boosting_bottom)
private val View.root_layout_boosting_card: View get() = findViewById(R.id.root_layout_boosting_card)
private val View.statusCardLayout: View get() = findViewById(R.id.statusCardLayout)
private val View.watch_dosh: TextView get() = findViewById(R.id.watch_dosh)

// The error/empty/loading layout: shown for an error or an empty feed; loading is the full-page
// refresh spinner of the feed beside it.
private val ConstraintLayout.isLoadingVisible get() = (parent as View).swipeRefreshLayout.isRefreshing
/**
 * Core-ktx isVisible is true only for VISIBLE, so this counts both INVISIBLE and GONE as hidden.
 */
private val ConstraintLayout.isErrorHidden get() = !isVisible
/**
 * With core-ktx, false sets GONE rather than INVISIBLE, so the hidden layout takes no space.
 */
private fun ConstraintLayout.setErrorIsVisible(visible: Boolean) { isVisible = visible }
/**
 * Writes into the reason text view, below the message, not into the message view itself.
 */
private fun ConstraintLayout.setEmptyTitle(@StringRes title: Int) = errorReasonTextView.setText(title)
/**
 * The retry button shown here has the click listener set in setupEventListeners, so tapping it
 * runs refresh().
 */
private fun ConstraintLayout.showTryLocationAgainMessage() {
    errorMessageTextView.setText(R.string.dosh_allow_location_services)
    errorReasonTextView.text = ""
    errorButton.isVisible = true
}

// The banner's border: the given drawable for a card with its own icon, none for the host app's icon.
private fun ConstraintLayout.setBorderBuilding(@DrawableRes border: Int) = setBackgroundResource(border)
/**
 * Clearing the background removes the border that setBorderBuilding may have set on an earlier
 * card.
 */
private fun ConstraintLayout.setBorderHost() { background = null }
/**
 * Glide shows the placeholder drawable until the image at the URL has loaded into this view.
 */
private fun ImageView.loadAsync(url: String, @DrawableRes placeholder: Int) { Glide.with(this).load(url).placeholder(placeholder).into(this) }
private fun ImageView.removeImage() = setImageDrawable(null)

/**
 * Because it has no no-argument constructor, recreating it needs a FragmentFactory that supplies
 * these four dependencies.
 */
internal class FeedFragment(
    private val viewModelFactory: ViewModelProvider.Factory,
    private val feedAnalyticsService: FeedAnalyticsService,
    val impressionTrackerManagerFactory: ImpressionTrackerManagerFactory,
    val performanceInspector: PerformanceInspector,
) : Fragment(R.layout.dosh_feed_layout), FeedListener {

    // Scoped to this fragment and keyed by feedAction.rawAction, so two feed actions with
    // different raw actions get separate FeedViewModel instances. Its first read in onCreate also
    // forces feedAction to be parsed.
    val viewModel: FeedViewModel by lazy {
        ViewModelProvider(this, viewModelFactory)[feedAction.rawAction, FeedViewModel::class.java]
    }
    // The activity-scoped view models (this one and the three below) are shared with other
    // fragments of the same activity. That is how search, bonus and share events can reach this
    // feed from outside it.
    private val feedNavigationViewModel: FeedNavigationViewModel by activityViewModels()

    // The lazy read happens in onCreate through viewModel. A fragment built without
    // buildArguments, or with no feed action, fails there with IllegalStateException.
    private val feedAction: DeepLinkAction.FeedNavigation by lazy {
        arguments?.getParcelable<DeepLinkAction.FeedNavigation>(OFFER_FEED_ACTION)
            ?: throw IllegalStateException("FeedFragment requires a feed action")
    }

    private val bonusViewModel: BonusViewModel by activityViewModels()
    // Unlike bonusViewModel and feedNavigationViewModel, these two are built by the injected
    // factory rather than the default one.
    private val favoritesViewModel: FavoritesViewModel by activityViewModels { viewModelFactory }
    private val offerSharingViewModel: OfferSharingViewModel by activityViewModels { viewModelFactory }
    // These five fields are replaced whenever a reset or inline-header emission rebuilds them.
    // Until then they are null, and each use goes through a safe call, so early callbacks do
    // nothing.
    var feedAdapter: FeedAdapter? = null
    var feedImpressionManager: ImpressionTrackerManager? = null
    var inlineHeaderAdapter: InlineHeaderFeedAdapter? = null
    var inlineHeaderImpressionManager: ImpressionTrackerManager? = null
    var inlineHeaderShadowScrollListener: InlineHeaderShadowScrollListener? = null

    // The setter resizes the current layout only when a view exists. For example, setting 400
    // before onViewCreated just stores it, and EmptyFeedStatusObserver applies it later when it
    // shows the empty message, because it only applies values above 0.
    var preferredErrorEmptyLoadingHeight = 0
        set(value) {
            field = value
            view?.errorEmptyLoadingLayout?.layoutParams?.height = value
        }

    // Bundle.getInt returns 0 for a missing key, so the elvis 0 only matters when there are no
    // arguments at all.
    private val staticPaddingTop: Int by lazy {
        arguments?.getInt(ARG_PADDING_TOP) ?: 0
    }
    // Added to every bottom padding that updateFeedBottomPadding sets, and used alone when no
    // action card is shown.
    val staticBottomPadding: Int by lazy {
        arguments?.getInt(BOTTOM_PADDING) ?: 0
    }
    // Bundle.getBoolean gives false for a missing key, so the default of true applies only when
    // the arguments bundle itself is null. showActionCard below behaves the same way.
    val pullToRefresh: Boolean by lazy {
        arguments?.getBoolean(PULL_TO_REFRESH)
            ?: true
    }
    private val showActionCard: Boolean by lazy {
        arguments?.getBoolean(SHOW_ACTION_CARD)
            ?: true
    }
    // Copied from staticPaddingTop in onViewCreated. updateFeedBottomPadding and the adapter's
    // onTopListener both use it as the base top padding of the list.
    var topPadding = 0

    // Holds the running AnimatorSets from animateFeedContent so that onDestroyView can cancel them
    // with the view.
    private val pendingTaskManager = PendingTaskManager()

    // The view model starts before any view exists. The callback given to onStart runs refresh()
    // only when hasAuthenticationBeenDetermined() is true. Favorites are started with the same
    // feed action.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel.onStart(offerFeedAction = feedAction, showActionCard = showActionCard) {
            if (viewModel.hasAuthenticationBeenDetermined()) {
                refresh()
            }
        }
        favoritesViewModel.onStart(feedAction)
    }

    // LiveData delivers only once the view lifecycle reaches STARTED. So the adapter that
    // setupViews creates already exists when the first feed list arrives, even though the
    // observers are registered first.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        topPadding = staticPaddingTop
        setupObservers()
        setupViews()
        setupEventListeners()
    }

    // The click is reported to the view model even when the action is null. Only navigation is
    // skipped in that case.
    override fun onFeedItemActionClicked(action: UrlAction?, analytics: List<Analytic>?) {
        viewModel.onFeedItemClicked(analytics)
        handleDeepLink(action)
    }

    // The analytics argument is not used here; only the action reaches the view model.
    override fun onActionEmitted(action: DoshAction, analytics: List<Analytic>?) {
        viewModel.onActionEmitted(action)
    }

    override fun onFeedItemRevealed(offerId: String, timeLeftToRedeem: Long, analytic: List<Analytic>?) {
        viewModel.onFeedItemRevealed(offerId, timeLeftToRedeem, analytic)
    }

    // Impressions that arrive before the first reset has created feedImpressionManager are
    // dropped.
    override fun onVisibleContentChanged(impressions: List<ImpressionMetadata>) {
        feedImpressionManager?.onVisibleContentChanged(impressions)
    }

    override fun onHeaderActionClicked(action: UrlAction, analytics: List<Analytic>?) {
        viewModel.onHeaderActionClicked(analytics)
        handleDeepLink(action)
    }

    override fun onDeepLinkAction(action: UrlAction?) {
        handleDeepLink(action)
    }

    // The source is always FAVORITES_LIST, whichever list the heart was tapped in.
    override fun onFavoriteSelected(brandId: String, brandName: String) {
        favoritesViewModel.onHeartSelected(FavoriteAction.BrandFavoritedSource.FAVORITES_LIST, brandId, brandName)
    }

    override fun onBoost(offerItemActivationDetails: OfferItemActivationDetails) {
        viewModel.onBoost(offerItemActivationDetails)
    }

    override fun activateProductOffer(offerItemActivationDetails: OfferItemActivationDetails) {
        viewModel.activateProductOffer(offerItemActivationDetails)
    }

    // The share chooser itself opens from the offerSharingLiveData observer in setupObservers, and
    // only while this fragment is resumed.
    override fun onShareClicked(offerShareItem: SectionContentItem.ContentFeedItemOfferShare) {
        offerSharingViewModel.onShareClickedFromFeed(offerShareItem)
    }

    // The request goes through handleDeepLinkAction like any other link, so the view model also
    // sees the LocationPermission action.
    override fun requestLocationPermission() {
        handleDeepLink(UrlAction(DeepLinkAction.LocationPermission, null))
    }

    // An item without alert metadata returns before anything is tracked. Award-reward bonuses also
    // notify the view model before the modal opens.
    override fun showBonus(sectionId: String, item: SectionContentItem.ContentFeedItemBonus) {
        val alert = item.bonus?.metadata?.alert ?: return
        feedAnalyticsService.trackBonusItemTapped(item)
        if (item.bonus is Bonus.ContentFeedItemBonusAwardReward) {
            viewModel.onRewardBonusClicked(sectionId, item)
        }
        Voyage.instance?.setSailTo(Destination.BonusModal(sectionId, item))
    }

    // Only a WelcomeOffer result is tracked, but every converted action is navigated to, whatever
    // its type.
    override fun onWelcomeOfferURLClicked(url: String) {
        val deepLinkAction = viewModel.convertURLToDeepLinkAction(url)
        if (deepLinkAction is DeepLinkAction.WelcomeOffer) {
            feedAnalyticsService.trackChangeWelcomeOfferTapped()
        }
        handleDeepLink(UrlAction(deepLinkAction, null))
    }

    override fun onFeedSectionExpired(sectionId: String) {
        viewModel.removeSection(sectionId)
    }

    // Clusters arrive from the map clustering library once markers are ready. They are passed on
    // only for view-analytics.
    override fun onMapMarkersReady(clusters: MutableSet<out Cluster<out BrandClusterItem>>) {
        viewModel.sendMapOfferViewedAnalytics(clusters)
    }

    override fun displayOfferMoreInfo(item: SectionContentItem.ContentFeedItemInlineOffer) {
        viewModel.onDisplayOfferMoreInfo(item.moreInfo)
        Voyage.instance?.setSailTo(Destination.OfferRestrictions(item))
    }

    override fun removeProgramEducationItemLocally(sectionId: String, itemId: String?) {
        viewModel.removeItemInSection(sectionId, itemId)
    }

    override fun onClearSearch() {
        viewModel.clearSearch()
    }

    // Switching segments fades the header shadow out. Nothing happens to it while no header has
    // built the shadow listener.
    override fun onSegmentControlClicked(segmentId: String) {
        viewModel.onSegmentControlClicked(segmentId)
        inlineHeaderShadowScrollListener?.fadeOut()
    }

    // The filter screen gets this feed's action along with the selectors, so it can tie its result
    // to this feed.
    override fun onFilterBarButtonClicked(filters: List<ContentFeedFilterBar.Selector>) {
        viewModel.onFilterBarButtonClicked()
        Voyage.instance?.setSailTo(
            Destination.FeedFilter(
                filters,
                feedAction
            )
        )
    }

    override fun onFilterBarRemoveButtonClicked(selectorId: String, optionId: String) {
        viewModel.onFilterBarRemoveButtonClicked(selectorId, optionId)
    }

    // The adapter is told about fragment start and stop, not about view creation.
    override fun onStart() {
        super.onStart()
        feedAdapter?.onStart()
    }

    // The scroll positions saved here are passed to the next FeedAdapter that
    // ResetScrollPositionObserver builds, so a rebuilt list can restore them.
    override fun onStop() {
        super.onStop()
        feedAdapter?.onStop()
        feedAdapter?.getScrollingPositionMap()?.let {
            viewModel.scrollingPositionMap = it
        }
    }

    // Animators and the shadow listener are stopped before super tears the view down, while their
    // target views still exist.
    override fun onDestroyView() {
        inlineHeaderShadowScrollListener?.onViewDestroyed()
        pendingTaskManager.cancelPendingTasks()
        super.onDestroyView()
    }

    // The error layout starts with the generic error text and a retry label. FeedErrorObserver may
    // later swap the message for the network wording.
    private fun setupViews() = withViews {
        errorEmptyLoadingLayout.errorMessageTextView.text = getString(R.string.dosh_content_offer_error_text)
        errorEmptyLoadingLayout.errorReasonTextView.text = ""
        errorEmptyLoadingLayout.errorButton.text = getString(R.string.dosh_tap_to_retry)

        swipeRefreshLayout.setOnRefreshListener { refresh() }
        // Whatever bounds FeedMeasurementHelper passes to its callback go to
        // viewModel.updateFeedViewBounds.
        FeedMeasurementHelper(endlessRecyclerView) { viewModel.updateFeedViewBounds(it) }
        // The endless list calls this loader to request the next page, and loadFinished in
        // FeedObserver ends that request.
        endlessRecyclerView.setLoader { loadNextPage() }
        // A new view (first, or back from another screen) gets its list adapter now: a feed already loaded emits no reset.
        resetScrollPositionObserver.onChanged(true)
    }

    // Managers created while already resumed miss this call, so InlineHeaderObserver and
    // ResetScrollPositionObserver resume them as soon as they build them.
    override fun onResume() {
        super.onResume()
        feedImpressionManager?.onResume()
        inlineHeaderImpressionManager?.onResume()
    }

    override fun onPause() {
        super.onPause()
        feedImpressionManager?.onPause()
        inlineHeaderImpressionManager?.onPause()
    }

    private fun setupEventListeners() = withViews {
        errorEmptyLoadingLayout.errorButton.setOnClickListener { refresh() }
    }

    // The order is view model reset, then adapter items cleared, then endless list reset, then the
    // spinner stopped. The spinner comes back only if LoadingObserver then receives a dots loading
    // mode.
    fun refresh() {
        viewModel.reset()
        feedAdapter?.clear()
        withViews {
            endlessRecyclerView.reset()
            swipeRefreshLayout.isRefreshing = false
        }
    }

    fun loadNextPage() {
        viewModel.loadNextPage()
    }

    // Every observer is bound to viewLifecycleOwner, so it detaches when the view is destroyed. A
    // new view's observers receive each LiveData's latest value again, which restores the feed,
    // header and card after recreation.
    private fun setupObservers() {
        viewModel.apply {
            inlineLoadingLiveData.observe(viewLifecycleOwner, loadingObserver)
            errorLiveData.observe(viewLifecycleOwner, errorObserver)
            feedErrorLiveData.observe(viewLifecycleOwner, feedErrorObserver)
            resetScrollPositionLiveData.observe(viewLifecycleOwner, resetScrollPositionObserver)
            feedLiveData.observe(viewLifecycleOwner, feedObserver)
            inlineHeaderLiveData.observe(viewLifecycleOwner, inlineHeaderObserver)
            errorLiveData.observe(viewLifecycleOwner, errorObserver)
            emptyFeedStatusLiveData.observe(viewLifecycleOwner, emptyFeedStatusObserver)
            actionCardLiveData.observe(viewLifecycleOwner, actionCardViewModelObserver)
            showBoostModalLiveData.observe(viewLifecycleOwner, bonusEducationModalObserver)
        }
        bonusViewModel.apply {
            bonusLiveData.observe(viewLifecycleOwner, bonusObserver)
        }
        feedNavigationViewModel.eventLiveData.observe(viewLifecycleOwner, feedEventObserver)
        // Only the feed on screen shares: a new or restarted view is handed the last share again.
        offerSharingViewModel.offerSharingLiveData.observe(viewLifecycleOwner) { (source, _) ->
            if (isResumed) {
                startActivity(offerSharingViewModel.shareChooser(source))
                // Completion is reported only after the chooser has started. An emission received
                // while not resumed is neither shown nor reported.
                offerSharingViewModel.onShareCompleted()
            }
        }
    }

    // Left and right padding are kept, and top is reset to topPadding, which replaces any
    // header-based top padding set by onTopListener. For example, bottomPadding 120 with
    // staticBottomPadding 30 gives a bottom padding of 150.
    fun updateFeedBottomPadding(bottomPadding: Int) {
        withViews {
            endlessRecyclerView.setPadding(
                endlessRecyclerView.paddingLeft,
                topPadding,
                endlessRecyclerView.paddingRight,
                bottomPadding + staticBottomPadding
            )
        }
    }

    // A null action is dropped silently. No analytics are sent from here either.
    private fun handleDeepLink(action: UrlAction?) {
        if (action != null) {
            handleDeepLinkAction(action)
        }
    }

    // The view model is told first. Search, map and search-edit actions then have this feed's
    // action attached to them before the DeepLink destination is sent. If Voyage.instance is null,
    // nothing navigates.
    private fun handleDeepLinkAction(action: UrlAction) {
        viewModel.onDeepLinkActionTriggered(action.deepLinkAction)
        when (val deepLink = action.deepLinkAction) {
            is DeepLinkAction.OffersSearch -> deepLink.setFeedNavigation(feedAction)
            is DeepLinkAction.OffersMap -> deepLink.setFeedNavigation(feedAction)
            is DeepLinkAction.SearchEdit -> deepLink.setFeedNavigation(feedAction)
            else -> {
                // noop
            }
        }
        Voyage.instance?.setSailTo(Destination.DeepLink(action))
    }

    // When the fragment has no context, the message is an empty string rather than a failure. The
    // alert always uses the octagon drawable and an OK label.
    private fun showErrorOnModal(error: Throwable) {
        val message = context?.let {
            ErrorHelper.getErrorMessage(it, error)
        }.orEmpty()
        val errorAlertData = ErrorAlertData(
            true,
            null,
            message,
            R.drawable.dosh_alert_octagon,
            null,
            getString(R.string.dosh_ok),
            null
        )
        Voyage.instance?.setSailTo(Destination.ErrorModal(errorAlertData))
    }

    // Only one alpha animator is added to the set. It runs for 300 ms on feedRootView and fades
    // out when exit is true.
    private fun animateFeedContent(exit: Boolean) = withViews {
        val animatorSetList = mutableListOf<Animator>()
        val alphaAnimator = contentAnimator(exit)
        animatorSetList.add(alphaAnimator)

        val animatorSet = AnimatorSet().apply {
            playTogether(animatorSetList)
            duration = 300L
            start()
        }
        // Tracked so it can be cancelled when the view is destroyed.
        pendingTaskManager.addPendingAnimator(animatorSet)
    }

    // requireView throws when there is no view, so this must run only while the view exists.
    private fun contentAnimator(exit: Boolean): Animator {
        return SearchAnimatorHelper.createAlphaAnimator(requireView().feedRootView, exit)
    }

    // Maps loading modes to the full-page spinner: NOT_LOADING stops it and both dots modes start
    // it. Every mode, handled or not, is also passed to dotsLoadingObserver.
    private inner class LoadingObserver : Observer<LoadingMode> {
        override fun onChanged(loadingMode: LoadingMode) {
            withViews {
                when (loadingMode) {
                    LoadingMode.NOT_LOADING -> swipeRefreshLayout.isRefreshing = false
                    LoadingMode.LOADING_DOTS, LoadingMode.LOADING_DOTS_MESSAGE -> swipeRefreshLayout.isRefreshing = true
                    else -> {
                        // Do nothing - the EndlessRecyclerView handles this.
                    }
                }
            }
            // The loading dots show only while the feed loads.
            dotsLoadingObserver.onChanged(loadingMode)
        }
    }

    // The wording depends on isNetworkIssue. The layout is shown only when the exception carries a
    // non-null error, so an emission with a null error hides it.
    private inner class FeedErrorObserver : Observer<FeedLoadException> {
        override fun onChanged(feedError: FeedLoadException) {
            withViews {
                errorEmptyLoadingLayout.errorMessageTextView.text = if (feedError.isNetworkIssue) {
                    getString(R.string.dosh_content_offer_error_text_network)
                } else {
                    getString(R.string.dosh_content_offer_error_text)
                }
                errorEmptyLoadingLayout.errorReasonTextView.text = ""

                errorEmptyLoadingLayout.setErrorIsVisible(feedError.error != null)
            }
        }
    }

    // Null emissions are ignored. After the modal is requested, the view model is told the error
    // was handled.
    private inner class ErrorObserver : Observer<Throwable?> {
        override fun onChanged(error: Throwable?) {
            if (error != null) {
                showErrorOnModal(error)
                viewModel.onErrorHandled()
            }
        }
    }

    // A null list becomes an empty one. If no adapter exists yet the items are dropped, but the
    // endless list is still told that loading finished.
    private inner class FeedObserver : Observer<List<FeedItemWrapper>?> {
        override fun onChanged(feedItemWrappers: List<FeedItemWrapper>?) {
            feedAdapter?.items = feedItemWrappers.orEmpty()
            withViews {
                endlessRecyclerView.loadFinished()
            }
        }
    }

    // Only the first item decides whether a header shows. Each emission with an item builds a new
    // header adapter and a new impression manager and shadow listener, replacing the previous
    // ones.
    private inner class InlineHeaderObserver : Observer<FeedViewModel.InlineHeaderData?> {
        override fun onChanged(inlineHeaderData: FeedViewModel.InlineHeaderData?) {
            val sectionContentItem = inlineHeaderData?.items?.firstOrNull()
            if (sectionContentItem == null) {
                inlineHeaderAdapter = null
                withViews { inlineHeaderRecyclerView.isGone = true }
            } else {
                withViews {
                    inlineHeaderRecyclerView.isVisible = true
                    val headerAdapter = InlineHeaderFeedAdapter(requireContext(), this@FeedFragment)
                    inlineHeaderAdapter = headerAdapter
                    inlineHeaderRecyclerView.adapter = headerAdapter
                }

                // The impression tracker is built on the header adapter assigned just above.
                inlineHeaderImpressionManager =
                    impressionTrackerManagerFactory.getImpressionTrackerManager(ImpressionViewTrackerFactory.getImpressionViewTracker(
                        requireView().inlineHeaderRecyclerView, InlineHeaderImpressionExtractor(requireView().inlineHeaderRecyclerView, inlineHeaderAdapter!!))
                    )
                // Resumed right away, because the fragment's onResume has already passed for this
                // new manager.
                if (isResumed) inlineHeaderImpressionManager?.onResume()
                inlineHeaderAdapter?.let {
                    it.setInlineHeader(inlineHeaderData)
                    val segmentedControl = it.getSegmentedControl()
                    if (segmentedControl != null) {
                        segmentedControl.updateSelectedSegment(inlineHeaderData.selectedSegmentId)
                        segmentedControl.setListener(this@FeedFragment)
                        withViews {
                            // A header not scrolled at all gives full opacity. Any scroll offset,
                            // even 1 px, dims the segmented control to 0.2.
                            segmentedControl.alpha = if (inlineHeaderRecyclerView.computeVerticalScrollOffset() == 0) {
                                1f
                            } else {
                                0.2f
                            }
                        }
                    }
                }

                withViews {
                    // The shadow under the header follows the scrolling of the feed list.
                    inlineHeaderShadowScrollListener = InlineHeaderShadowScrollListener(
                        inlineHeaderShadow,
                        endlessRecyclerView
                    ).apply { hasScrollEffect = inlineHeaderData.hasScrollEffect }
                }
                // The header's own observer moves the list and the error/empty view below the header.
                com.solsaren.poweredby.ui.feed.InlineHeaderObserver(this@FeedFragment).onChanged(inlineHeaderData)
            }
        }
    }

    private inner class EmptyFeedStatusObserver : Observer<EmptyState?> {
        override fun onChanged(emptyFeedStatus: EmptyState?) {
            withViews {
                // Display Empty Feed content only if not loading or if not initial load
                val shouldShowEmptyFeedMessage = emptyFeedStatus != null && !(
                    errorEmptyLoadingLayout.isLoadingVisible &&
                        errorEmptyLoadingLayout.isErrorHidden
                    )

                if (shouldShowEmptyFeedMessage) {
                    // Returned 0 items. Is this a location 'try again' failure?
                    if (emptyFeedStatus == EmptyState.AUTHENTICATED_NO_LOCATION) {
                        errorEmptyLoadingLayout.showTryLocationAgainMessage()
                    } else {
                        // Each EmptyState other than AUTHENTICATED_NO_LOCATION supplies its own
                        // message resource, and the retry button stays hidden for those states.
                        errorEmptyLoadingLayout.errorMessageTextView.setText(emptyFeedStatus?.message ?: 0)
                        errorEmptyLoadingLayout.errorReasonTextView.text = ""
                        errorEmptyLoadingLayout.errorButton.isVisible = false

                        // NO_LOCATION keeps its state message and adds the location prompt as the
                        // reason line. AUTHENTICATED_NO_LOCATION instead shows the prompt with the
                        // retry button.
                        if (emptyFeedStatus == EmptyState.NO_LOCATION) {
                            errorEmptyLoadingLayout.setEmptyTitle(R.string.dosh_allow_location_services)
                        }
                    }
                    if (preferredErrorEmptyLoadingHeight > 0) {
                        errorEmptyLoadingLayout.layoutParams.height = preferredErrorEmptyLoadingHeight
                    }
                    // A null status changes nothing, so it does not hide a layout that is already
                    // showing. Only FeedErrorObserver hides it.
                    errorEmptyLoadingLayout.setErrorIsVisible(true)
                }
            }
        }
    }

    // Only an explicit true opens the boost modal. Null and false are ignored.
    private inner class BonusEducationModalObserver : Observer<Boolean?> {
        override fun onChanged(showBonus: Boolean?) {
            if (true != showBonus) {
                return
            }
            // Over a dialog (an alert the host opened) or an alert's error the boost education
            // waits for a later load, as opening it would close the dialog or cover the error.
            if (Voyage.instance?.isDialogShown() == true || Voyage.instance?.currentDestinationId() == R.id.errorModalFragment) {
                return
            }
            Voyage.instance?.setSailTo(Destination.BoostBonusModal)
        }
    }

    // Three cases: a boosting card fills the banner and boosting text, any other non-null card
    // fills the banner and resizes the list's bottom padding, and null hides all card views.
    private inner class ActionCardViewModelObserver : Observer<FloatingActionCard?> {
        override fun onChanged(floatingActionCard: FloatingActionCard?) {
            withViews {
                if (floatingActionCard != null &&
                    (floatingActionCard is FloatingActionCard.BoostingActionCard)
                ) {
                    bannerLayout.titleTextView.text = floatingActionCard.title
                    bannerLayout.subtitleTextView.text = floatingActionCard.subtitle
                    if (floatingActionCard.iconUrl != null) {
                        bannerLayout.iconImageView.loadAsync(
                            floatingActionCard.iconUrl,
                            R.drawable.dosh_loading
                        )
                        bannerLayout.setBorderBuilding(R.drawable.dosh_host_info_banner_border)
                    } else {
                        bannerLayout.setBorderHost()

                        // set host app icon
                        try {
                            // The host app's own launcher icon fills the banner. If the package
                            // lookup fails, the error is logged and the icon is cleared instead.
                            val icon = requireContext().packageManager.getApplicationIcon(requireContext().packageName)
                            bannerLayout.iconImageView.setImageDrawable(icon)
                        } catch (packageManagerException: PackageManager.NameNotFoundException) {
                            Log.e("FeedView", packageManagerException.message, packageManagerException)
                            bannerLayout.iconImageView.removeImage()
                        }
                    }
                    // Example: bonusCopy "Earn" has length 4, so the span starts at 5, after the
                    // space. A boostCopy of "2x" ends it at 7, so only boostCopy gets the color
                    // and the bold style.
                    layoutBoostingCard.text_boosting_bottom.text = buildSpannedString {
                        append(floatingActionCard.bonusCopy)
                        append(" ")

                        val copy = floatingActionCard.boostCopy
                        val indexToStartCrayons = floatingActionCard.bonusCopy.length + 1
                        val indexToEndCrayons = (indexToStartCrayons + copy.length)

                        append(copy)

                        setSpan(ForegroundColorSpan(getColor(requireContext(), R.color.crayons)), indexToStartCrayons, indexToEndCrayons, 0)

                        val boldFont: Typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                        setSpan(StyleSpan(boldFont.style), indexToStartCrayons, indexToEndCrayons, 0)
                    }
                    layoutBoostingCard.root_layout_boosting_card.isVisible = true
                    bannerLayout.editTextTitle.text = floatingActionCard.actionTitle
                    // The banner button and the status card run the same action. A boosting card
                    // with a null action does nothing on either click.
                    bannerLayout.editText.setOnClickListener {
                        if (floatingActionCard is FloatingActionCard.BoostingActionCard) {
                            val action = floatingActionCard.action
                            if (action != null) {
                                handleDeepLinkAction(UrlAction(action, floatingActionCard.actionAnalytics))
                                viewModel.onActionCardActionClicked(floatingActionCard)
                            }
                        }
                    }
                    statusCardLayout.setOnClickListener {
                        if (floatingActionCard is FloatingActionCard.BoostingActionCard) {
                            val action = floatingActionCard.action
                            if (action != null) {
                                handleDeepLinkAction(UrlAction(action, floatingActionCard.actionAnalytics))
                                viewModel.onActionCardActionClicked(floatingActionCard)
                            }
                        }
                    }
                    // The long press opens the explanation modal with
                    // viewModel::shouldHideFloatingActionCard as its callback. Returning true
                    // consumes the press, so no click follows it.
                    statusCardLayout.setOnLongClickListener {
                        Voyage.instance?.setSailTo(Destination.BoostingExplanationModal(floatingActionCard, viewModel::shouldHideFloatingActionCard))
                        true
                    }

                    bannerLayout.isVisible = true
                    // This branch does not change the list's bottom padding; only the blueprint
                    // branch and the null branch set it.
                    watch_dosh.isVisible = false
                } else if (floatingActionCard != null) {
                    layoutBoostingCard.root_layout_boosting_card.isVisible = false

                    // The list's bottom padding grows by the card's adjusted height plus
                    // staticBottomPadding, so the card does not cover the last items.
                    updateFeedBottomPadding(floatingActionCard.adjustedHeight.getDp())

                    bannerLayout.titleTextView.text = floatingActionCard.title
                    bannerLayout.subtitleTextView.text = floatingActionCard.subtitle
                    if (floatingActionCard.iconUrl != null) {
                        bannerLayout.iconImageView.loadAsync(floatingActionCard.iconUrl, R.drawable.dosh_loading)
                        bannerLayout.setBorderBuilding(R.drawable.dosh_host_info_banner_border)
                    } else {
                        bannerLayout.setBorderHost()

                        // set host app icon
                        try {
                            val icon = requireContext().packageManager.getApplicationIcon(requireContext().packageName)
                            bannerLayout.iconImageView.setImageDrawable(icon)
                        } catch (packageManagerException: PackageManager.NameNotFoundException) {
                            Log.e("FeedView", packageManagerException.message, packageManagerException)
                            bannerLayout.iconImageView.removeImage()
                        }
                    }
                    bannerLayout.editTextTitle.text = floatingActionCard.actionTitle
                    bannerLayout.editText.setOnClickListener {
                        if (floatingActionCard is FloatingActionCard.BlueprintActionCard) {
                            handleDeepLinkAction(UrlAction(floatingActionCard.action, floatingActionCard.actionAnalytics))
                            viewModel.onActionCardActionClicked(floatingActionCard)
                        }
                    }

                    // The card is still filled in but stays hidden once the user has completed its
                    // action.
                    bannerLayout.isVisible = !floatingActionCard.isUserActionCompleted

                    watch_dosh.text = getString(R.string.dosh_watch_dosh)
                    watch_dosh.setOnClickListener {
                        if (floatingActionCard is FloatingActionCard.BlueprintActionCard && floatingActionCard is FloatingActionCard.BlueprintWatchAndEarn) {
                            handleDeepLinkAction(UrlAction(floatingActionCard.watchDoshAction, floatingActionCard.watchDoshActionAnalytics))
                            viewModel.onActionCardActionClicked(floatingActionCard)
                        }
                    }
                    // The extra button shows only for cards that are also BlueprintWatchAndEarn.
                    // Its click handler checks the same condition.
                    watch_dosh.isVisible = floatingActionCard is FloatingActionCard.BlueprintActionCard && floatingActionCard is FloatingActionCard.BlueprintWatchAndEarn
                } else {
                    bannerLayout.isVisible = false
                    layoutBoostingCard.root_layout_boosting_card.isVisible = false
                    watch_dosh.isVisible = false
                    // Only the bottom padding is reset, to the static value; top and sides stay as
                    // they are.
                    endlessRecyclerView.updatePadding(bottom = staticBottomPadding)
                }
            }
        }
    }

    // Runs on a true emission and also directly from setupViews. It discards the old adapters,
    // trackers and shadow listener and builds a new list adapter and tracker.
    private inner class ResetScrollPositionObserver : Observer<Boolean?> {
        override fun onChanged(reset: Boolean?) {
            if (reset == true) {
                withViews {
                    feedAdapter = null
                    feedImpressionManager = null
                    inlineHeaderAdapter = null
                    inlineHeaderImpressionManager = null
                    inlineHeaderShadowScrollListener = null
                    endlessRecyclerView.adapter = null
                    // A new LinearLayoutManager starts at the first position, so no scroll offset
                    // carries over from the old list.
                    endlessRecyclerView.layoutManager = LinearLayoutManager(requireContext())
                    // The scroll positions saved in onStop are passed in so the new adapter can
                    // restore them.
                    feedAdapter = FeedAdapter(requireContext(), this@FeedFragment, viewModel.scrollingPositionMap).apply {
                        onTopListener = { isOnTop ->
                            withViews {
                                // At the top the list begins below the inline header, when one shows.
                                val targetPadding = if (isOnTop) topPadding + (inlineHeaderRecyclerView.takeIf { it.isVisible }?.height ?: 0) else 0
                                (inlineHeaderRecyclerView.parent as? ViewGroup)?.isVisible = isOnTop
                                // Padding is updated only when it differs, so repeated onTop
                                // reports at the same state do not request a new layout each time.
                                if (endlessRecyclerView.paddingTop != targetPadding) {
                                    endlessRecyclerView.updatePadding(top = targetPadding)
                                }
                            }
                        }
                    }
                    endlessRecyclerView.adapter = feedAdapter

                    feedImpressionManager = impressionTrackerManagerFactory.getImpressionTrackerManager(
                        ImpressionViewTrackerFactory.getImpressionViewTracker(endlessRecyclerView,
                        FeedImpressionExtractor(endlessRecyclerView, feedAdapter!!))
                    )
                    // Resumed here because a manager built after onResume would otherwise stay
                    // paused until the next resume.
                    if (isResumed) feedImpressionManager?.onResume()
                    // Reported on every rebuild, including the direct call from setupViews.
                    viewModel.onResetScrollPositionHandled()
                }
            }
        }
    }

    companion object {
        private const val OFFER_FEED_ACTION = "offer-feed-action"
        private const val ARG_PADDING_TOP = "padding-top"
        private const val BOTTOM_PADDING = "bottom-padding"
        private const val PULL_TO_REFRESH = "pull-to-refresh"
        private const val SHOW_ACTION_CARD = "show-action-card"
        val PADDING_BOTTOM_EXTRA = getDp(30)

        private const val TOP_OF_FEED = 0

        /**
         * The keys written here are the ones the lazy argument readers use. The feed action is
         * required, since feedAction throws without it.
         */
        fun buildArguments(
            feedNavigationAction: DeepLinkAction.FeedNavigation,
            paddingTop: Int = 0,
            bottomPadding: Int = 0,
            allowPullToRefresh: Boolean = true,
            showActionCard: Boolean = true
        ): Bundle {
            val args = Bundle()
            args.putParcelable(OFFER_FEED_ACTION, feedNavigationAction)
            args.putInt(ARG_PADDING_TOP, paddingTop)
            args.putInt(BOTTOM_PADDING, bottomPadding)
            args.putBoolean(PULL_TO_REFRESH, allowPullToRefresh)
            args.putBoolean(SHOW_ACTION_CARD, showActionCard)
            return args
        }
    }

    // These observers are created with the fragment, in declaration order and before any lifecycle
    // callback. Each is a single instance reused across view recreations, which lets setupViews
    // call resetScrollPositionObserver directly.
    private val loadingObserver: Observer<LoadingMode> = LoadingObserver()
    // The inner LoadingObserver class shadows the package-level one, so the full name is needed to
    // pick the package-level class here.
    private val dotsLoadingObserver = com.solsaren.poweredby.ui.feed.LoadingObserver<Unit>(this)
    private val feedErrorObserver: Observer<FeedLoadException> = FeedErrorObserver()
    // Fed by the activity-scoped BonusViewModel. Start bonuses notify the view model, every bonus
    // is tracked, and navigation goes to the alert's action-button action when there is one.
    private val bonusObserver: Observer<Pair<String, SectionContentItem.ContentFeedItemBonus>?> =
        Observer<Pair<String, SectionContentItem.ContentFeedItemBonus>?> {
            if (it != null) {
                val item = it.second
                val sectionId = it.first

                item.bonus?.let { bonus ->
                    if (bonus is Bonus.ContentFeedItemBonusAwardStart) {
                        viewModel.onStartBonusClicked(sectionId, item)
                    }
                }
                feedAnalyticsService.trackBonusActionButtonTapped(item)
                handleDeepLink(item.bonus?.metadata?.alert?.actionButton?.action)
            }
        }
    private val feedObserver: Observer<List<FeedItemWrapper>?> = FeedObserver()
    private val inlineHeaderObserver: Observer<FeedViewModel.InlineHeaderData?> = InlineHeaderObserver()

    private val resetScrollPositionObserver: Observer<Boolean?> = ResetScrollPositionObserver()

    private val errorObserver: Observer<Throwable?> = ErrorObserver()

    // Search opening tells the adapter and fades the feed content out. Closing reverses both.
    // Other events and null are ignored.
    private val feedEventObserver = Observer<FeedNavigationEvent?> { event: FeedNavigationEvent? ->
        when (event) {
            FeedNavigationEvent.SEARCH_DISPLAYED -> {
                feedAdapter?.animateSearchFlow(true)
                animateFeedContent(true)
            }
            FeedNavigationEvent.SEARCH_CLOSED -> {
                feedAdapter?.animateSearchFlow(false)
                animateFeedContent(false)
            }
            else -> noOp()
        }
    }

    private val emptyFeedStatusObserver: Observer<EmptyState?> = EmptyFeedStatusObserver()

    private val actionCardViewModelObserver: Observer<FloatingActionCard?> = ActionCardViewModelObserver()

    private val bonusEducationModalObserver: Observer<Boolean?> = BonusEducationModalObserver()
}

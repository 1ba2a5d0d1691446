/*
 * Configures the feed screen's views: the pull-to-refresh container, the main endless feed list
 * and the inline header list. It creates both adapters and an impression view tracker and manager
 * for each list. It stores them in the fragment's feedAdapter, inlineHeaderAdapter and impression
 * manager fields.
 */
package com.solsaren.poweredby.ui.feed

import android.view.View
import androidx.core.view.updatePadding
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.common.EndLessRecyclerView
import com.solsaren.poweredby.ui.feed.inline.InlineHeaderFeedAdapter
import com.solsaren.poweredby.ui.feed.inline.InlineHeaderImpressionExtractor
import com.solsaren.poweredby.ui.feed.inline.InlineHeaderShadowScrollListener
import com.solsaren.poweredby.ui.tracking.ImpressionViewTrackerFactory

internal class SetupViewsAction(private val feedFragment: FeedFragment) : (View) -> Unit {

    override fun invoke(it: View) {
        if (feedFragment.pullToRefresh) {
            with(feedFragment.requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)) {
                isEnabled = true
                setOnRefreshListener { feedFragment.refresh() }
                setColorSchemeResources(R.color.dosh_core_primary)
                // Direction -1 asks whether the list can still scroll up; while it can, a downward
                // swipe scrolls the list instead of starting a refresh.
                setOnChildScrollUpCallback { _, _ ->
                    feedFragment.requireView().findViewById<EndLessRecyclerView>(R.id.endlessRecyclerView).canScrollVertically(-1)
                }
            }
        } else {
            // With pull-to-refresh off, the container is disabled, so the swipe gesture does
            // nothing.
            feedFragment.requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = false
        }
        feedFragment.requireView().findViewById<EndLessRecyclerView>(R.id.endlessRecyclerView)
                .apply {
                    layoutManager = LinearLayoutManager(context)
                    val safeFeedAdapter = FeedAdapter(context, listener = feedFragment, scrollingPositionMap = feedFragment.viewModel.scrollingPositionMap)
                    // The adapter is set on the list and also kept on the fragment, so the
                    // fragment can reach it after this setup.
                    adapter = safeFeedAdapter
                    feedFragment.feedAdapter = safeFeedAdapter
                    // When the endless list needs more items, the fragment loads the next page.
                    setLoader { feedFragment.loadNextPage() }
                    itemAnimator = null
                    // Pool limits are keyed by each wrapper class's hashCode, so they apply only
                    // if the adapter uses that same value as the view type; these types get 25, 12
                    // and 12 spare holders.
                    recycledViewPool.setMaxRecycledViews(FeedItemWrapper.BankOffer::class.java.hashCode(), 25)
                    recycledViewPool.setMaxRecycledViews(FeedItemWrapper.ActivationCardRow::class.java.hashCode(), 12)
                    recycledViewPool.setMaxRecycledViews(FeedItemWrapper.HeroOffer::class.java.hashCode(), 12)
                    // The helper is given this list and passes each bounds value it reports to the
                    // view model.
                    FeedMeasurementHelper(
                        endLessRecyclerView = this,
                        callback = { feedFragment.viewModel.updateFeedViewBounds(it) }
                    )
                    // FeedImpressionExtractor maps positions to visible metadata for the tracker,
                    // and the fragment's factory then wraps the tracker in the feed impression
                    // manager.
                    val impressionViewTracker = ImpressionViewTrackerFactory.getImpressionViewTracker(
                        recyclerView = this,
                        impressionExtractor = FeedImpressionExtractor(this, safeFeedAdapter)
                    )
                    feedFragment.feedImpressionManager = feedFragment.impressionTrackerManagerFactory
                        .getImpressionTrackerManager(impressionViewTracker)
                    updatePadding(bottom = feedFragment.staticBottomPadding)
                }

        feedFragment.requireView().findViewById<RecyclerView>(R.id.inlineHeaderRecyclerView)
                .apply {
                    layoutManager = LinearLayoutManager(context)
                    val adapter = InlineHeaderFeedAdapter(context, listener = feedFragment)
                    // The shadow listener is built from the shadow view and the main feed list,
                    // not from the header list.
                    feedFragment.inlineHeaderShadowScrollListener = InlineHeaderShadowScrollListener(feedFragment.requireView().findViewById(R.id.inlineHeaderShadow), feedFragment.requireView().findViewById(R.id.endlessRecyclerView))
                    setAdapter(adapter)
                    feedFragment.inlineHeaderAdapter = adapter

                    // setup inline header impression tracking
                    val impressionViewTracker = ImpressionViewTrackerFactory.getImpressionViewTracker(
                        recyclerView = this,
                        impressionExtractor = InlineHeaderImpressionExtractor(this, adapter)
                    )
                    // The header list gets its own manager, separate from the feed's, and its
                    // tracker is fed by InlineHeaderImpressionExtractor.
                    feedFragment.inlineHeaderImpressionManager = feedFragment.impressionTrackerManagerFactory
                        .getImpressionTrackerManager(impressionViewTracker)

                }
    }
}

/*
 * On each change to the feed list, hands the items to the fragment's withViews helper as a
 * FeedItemsAction, then registers a FeedRendered performance event.
 */
package com.solsaren.poweredby.ui.feed

import androidx.lifecycle.Observer
import com.solsaren.poweredby.ui.common.extensions.withViews
import dosh.core.performance.PerformanceEvent

internal class FeedObserver(val fragment: FeedFragment) : Observer<List<FeedItemWrapper>?> {
    override fun onChanged(items: List<FeedItemWrapper>?) {
        fragment.withViews(FeedItemsAction(this, items))
        fragment.performanceInspector.register(PerformanceEvent.FeedRendered)
    }
}

/*
 * Shows a nested horizontal list inside one feed row and remembers each section's scroll position
 * in the parent adapter's scrolling position map, keyed by section id. Each bind first removes the
 * old scroll listener. It then gives the items to a child FeedAdapter that is created once and
 * reused. After that it restores any saved layout state for the section and adds a new listener
 * that saves the state again. withAdapter also replaces the impression tracker on every bind, so
 * getVisibleImpressions reads from the newest tracker.
 */
package com.solsaren.poweredby.ui.feed.viewholders

import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.feed.FeedAdapter
import com.solsaren.poweredby.ui.feed.FeedImpressionExtractor
import com.solsaren.poweredby.ui.feed.FeedItemWrapper
import com.solsaren.poweredby.ui.feed.FeedListener
import com.solsaren.poweredby.ui.feed.ImpressionTrackingViewHolder
import com.solsaren.poweredby.ui.tracking.viewtrackers.RecyclerViewTracker

import dosh.cae.event.ImpressionMetadata

class HorizontalScrollViewHolder(
    itemView: View,
    private val feedAdapter: FeedAdapter
) : ImpressionTrackingViewHolder<FeedItemWrapper.HorizontalSectionContent, FeedListener>(itemView) {

    private val horizontalRecyclerView: RecyclerView = itemView.findViewById(R.id.horizontalRecyclerView)
    /**
     * Stays null until the first bind. Later binds reuse this adapter and only swap its items.
     */
    private var currentAdapter: FeedAdapter? = null
    private val layoutManager: LinearLayoutManager = LinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false)
    private var horizontalScrollListener: RecyclerView.OnScrollListener? = null
    private var recyclerViewTracker: RecyclerViewTracker? = null

    init {
        horizontalRecyclerView.layoutManager = layoutManager
    }

    override fun bind(wrapperItem: FeedItemWrapper.HorizontalSectionContent, listener: FeedListener) {
        super.bind(wrapperItem, listener)
        // The old listener captured the previous wrapperItem, so leaving it attached would keep
        // saving state under that earlier section id.
        horizontalScrollListener?.let { horizontalRecyclerView.removeOnScrollListener(it) }
        withAdapter(listener) { adapter ->
            adapter.setItems(wrapperItem.items)
            // The state is restored after setItems, and only when the stored value is a
            // Parcelable; a missing entry leaves the layout as it is.
            val savedState = feedAdapter.getScrollingPositionMap()[wrapperItem.sectionId]
            if (savedState is Parcelable) {
                layoutManager.onRestoreInstanceState(savedState)
            }
        }
        horizontalScrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Saves on every scroll state change, such as when a drag becomes settling or
                // idle. If the layout manager returns null, the map keeps its previous entry.
                val savedState = layoutManager.onSaveInstanceState()
                if (savedState != null) {
                    feedAdapter.getScrollingPositionMap()[wrapperItem.sectionId] = savedState
                }
            }
        }
        horizontalScrollListener?.let { horizontalRecyclerView.addOnScrollListener(it) }
    }

    private fun withAdapter(listener: FeedListener, func: ((FeedAdapter) -> Unit)) {
        if (currentAdapter == null) {
            // The child adapter gets the same scrolling position map, so the parent and child
            // adapters share one map.
            val adapter = FeedAdapter(itemView.context, listener, feedAdapter.getScrollingPositionMap())
            currentAdapter = adapter
            horizontalRecyclerView.adapter = adapter
        }

        // Stops the previous tracker first so the holder runs only one tracker at a time.
        recyclerViewTracker?.stopTracking()
        RecyclerViewTracker(
            horizontalRecyclerView,
            FeedImpressionExtractor(horizontalRecyclerView, currentAdapter!!),
        ).apply {
            recyclerViewTracker = this
            impressionTrackerListener = listener
            startTracking()
        }
        // Runs the bind callback only after the new tracker has started.
        currentAdapter?.let(func)
    }

    override
    /**
     * Returns null until the first bind has created a tracker.
     */
    fun getVisibleImpressions(): List<ImpressionMetadata>?
        =
            recyclerViewTracker?.getVisibleImpressions()

    override fun recycle() {
        super.recycle()
        // Stops the tracker but keeps the reference; the next bind stops it again and then
        // replaces it.
        recyclerViewTracker?.stopTracking()
    }

    companion object {
        fun create(
            layoutInflater: LayoutInflater,
            parent: ViewGroup,
            feedAdapter: FeedAdapter
        ): HorizontalScrollViewHolder {
            return HorizontalScrollViewHolder(
                layoutInflater.inflate(R.layout.dosh_feed_section_horizontal_scroll, parent, false),
                feedAdapter
            )
        }
    }
}

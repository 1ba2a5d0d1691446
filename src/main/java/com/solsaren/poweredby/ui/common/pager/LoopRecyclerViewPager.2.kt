package com.solsaren.poweredby.ui.common.pager

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.solsaren.poweredby.R
import com.solsaren.poweredby.core.extensions.getSnapPosition
import dosh.core.log.DoshLogger
import dosh.core.ui.common.Differentiator
import dosh.core.ui.common.adapter.GenericAdapter
import dosh.core.ui.common.adapter.GenericListener
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

/**
 * Custom view to show what looks like an infinitely scrolling pager view.
 *
 * Buffer items are added to the edges of the list, and when an edge is reached the view jumps
 * back to the matching position on the other side.
 *
 * You can specify the number of buffer items with [PagerAdapter.extraItemsInEdges].
 */
class LoopRecyclerViewPager : RecyclerView {

    /** Adapter class for [LoopRecyclerViewPager] which handles the data, and adds buffer items */
    abstract class PagerAdapter<WRAPPER : Differentiator, LISTENER : GenericListener<WRAPPER>>(context: Context,
                                                                                             listener: LISTENER) :
            GenericAdapter<WRAPPER, LISTENER>(context, listener) {
        /**
         * Maps each adapter position to its index in the unpadded list. It has the same length as
         * items.
         */
        var itemIndices = mutableListOf<Int>()

        var dataSetChangedListener: ((Int) -> Unit)? = null

        /** Add buffer items to list edges. (1 by default) */
        var extraItemsInEdges = 1

        override fun setItems(value: List<WRAPPER>) {
                itemIndices.clear()
                itemIndices.addAll(value.indices)

                val increasedDataList: List<WRAPPER>

                // Below two items nothing is padded, and itemIndices stays the plain 0..n-1 range.
                if (value.count() < 2) {
                    // No need for a scrollable gallery view
                    increasedDataList = value
                } else {
                    val start: MutableList<Int> = ArrayList()
                    val end: MutableList<Int> = ArrayList()

                    val increaseStart: MutableList<WRAPPER> = ArrayList()
                    val increaseEnd: MutableList<WRAPPER> = ArrayList()

                    // Each edge gets extraItemsInEdges items: twiceCycleCount whole copies of the
                    // list plus indexCount items from the far end. With 3 items and 4 extra, that
                    // is 1 copy plus 1 item, giving C A B C | A B C | A B C A.
                    val twiceCycleCount = extraItemsInEdges / value.count()
                    val indexCount = extraItemsInEdges % value.count()

                    for (i in 1..twiceCycleCount) {
                        start.addAll(itemIndices)
                        end.addAll(itemIndices)

                        increaseStart.addAll(value)
                        increaseEnd.addAll(value)
                    }

                    for (i in 1..indexCount) {
                        // Because itemIndices still holds only 0..n-1 here, start ends up with the
                        // last indexCount real indices in their original order; for [A, B, C] and
                        // indexCount 2 it gets [1, 2].
                        start.addAll(0, listOf(itemIndices.reversed()[i - 1]))
                        end.addAll(listOf(itemIndices[i - 1]))

                        increaseStart.add(0, value.reversed()[i - 1])
                        increaseEnd.add(value[i - 1])
                    }

                    // The edge indices are merged only after both loops, since the loops read
                    // itemIndices as the plain 0..n-1 range.
                    itemIndices.addAll(0, start)
                    itemIndices.addAll(end)

                    increasedDataList = ArrayList<WRAPPER>().apply {
                        addAll(0, increaseStart)
                        addAll(value)
                        addAll(increaseEnd)
                    }
                }

                super.setItems(increasedDataList)

                // Gets the padded size, so a list of 2 real items with 1 extra per edge reports 4.
                dataSetChangedListener?.invoke(increasedDataList.size)
            }

        /** Maps an adapter position to the position in the original list */
        fun getRealPosition(position: Int): Int {
            return itemIndices[position]
        }

        fun getRealItemCount(): Int {
            // Subtracts both edges, e.g. 5 adapter items with 1 extra per edge gives 3. The count
            // uses the current extraItemsInEdges, so it matches only the value in use when items
            // was set.
            return if (itemCount >= 2) itemCount - 2 * extraItemsInEdges else itemCount
        }
    }

    /** Define your own scrolling behaviour. You can define how to handle the looping of the
     * list by setting this. It will be triggered on every onScroll event. */
    var infiniteLoopHandler: (LoopRecyclerViewPager, PagerAdapter<*, *>) -> Unit =
            { loopRecyclerViewPager, adapter ->
                val layoutManager = loopRecyclerViewPager.layoutManager as LinearLayoutManager
                val itemCount = adapter.itemCount
                val firstCompletelyVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition()

                if (firstCompletelyVisiblePosition == itemCount - 1) {
                    // With one buffer per edge (C A B C A), the last position is a copy of the
                    // first real item at position 1, so the jump shows the same page.
                    layoutManager.scrollToPosition(1)
                } else if (firstCompletelyVisiblePosition == 0) {
                    // Position 0 is a copy of the last real item, which sits at itemCount - 2 when
                    // there is one buffer per edge.
                    layoutManager.scrollToPositionWithOffset(itemCount - 2, 0)
                }
            }

    /** Define your own auto scrolling function. You can define how to scroll to the next position.
     * It will be triggered according the [autoScroll] boolean per every [scrollDelay] ms. */
    var scrollToNextPosition: (LoopRecyclerViewPager) -> Unit =
            { loopRecyclerViewPager ->
                val layoutManager = loopRecyclerViewPager.layoutManager as LinearLayoutManager
                val lastPosition = layoutManager.findLastCompletelyVisibleItemPosition()
                smoothScrollToPosition(lastPosition + 1)
            }

    private val snapHelper: PagerSnapHelper = PagerSnapHelper()

    private enum class AutoScrollState { STARTED, PAUSED, STOPPED }

    var pageChangeListener: LoopPageChangeListener? = null
    var dotsIndicatorOnScrolled: ((Int, Int, Float) -> Unit)? = null

    var initialScrollPosition = 0

    /** Time in ms before the looping starts. (4s by default) */
    var initialScrollDelay: Long = 4 * 1000

    /** Looping frequency in ms. (4s by default) */
    var scrollDelay: Long = 4 * 1000

    var autoScroll = true
    var draggable = true

    /** Real position of the currently selected page */
    private var currentPosition = 0

    private var autoScrollSubscription: Subscription? = null

    /** Updating the state starts or stops the auto scroll subscription */
    private var autoScrollState: AutoScrollState = AutoScrollState.STOPPED
        set(value) {
            // The subscription is started or stopped before the new state is stored.
            when (value) {
                AutoScrollState.STARTED -> startAutoScrollInternal()
                AutoScrollState.STOPPED -> stopAutoScrollInternal()
                AutoScrollState.PAUSED -> stopAutoScrollInternal()
            }
            field = value
        }

    fun startAutoScroll() {
        autoScrollState = AutoScrollState.STARTED
    }

    fun stopAutoScroll() {
        autoScrollState = AutoScrollState.STOPPED
    }

    override fun setAdapter(adapter: Adapter<*>?) {
        (this.adapter as? PagerAdapter<*, *>)?.dataSetChangedListener = null
        if (adapter is PagerAdapter<*, *>) {
            adapter.dataSetChangedListener =
                    { itemCount ->

                        autoScrollState = AutoScrollState.STOPPED

                        pageChangeListener?.onPagesReset(adapter.getRealItemCount())
                        if (itemCount >= 2) {
                            // The first real item sits at adapter position extraItemsInEdges, so
                            // initialScrollPosition counts from there.
                            val scrollTo = adapter.extraItemsInEdges + initialScrollPosition
                            scrollToPosition(scrollTo)
                            currentPosition = adapter.getRealPosition(scrollTo)
                            pageChangeListener?.onPageSelected(currentPosition)

                            if (autoScroll) {
                                autoScrollState = AutoScrollState.STARTED
                            }
                        }
                    }
        }
        super.setAdapter(adapter)
    }

    val snapPosition
        get() = snapHelper.getSnapPosition(this)

    constructor(context: Context) : super(context) {
        // Each swipe settles on exactly one page.
        snapHelper.attachToRecyclerView(this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        snapHelper.attachToRecyclerView(this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        snapHelper.attachToRecyclerView(this)
    }

    override fun setLayoutManager(layout: LayoutManager?) {
        // Only a LinearLayoutManager is accepted, which the casts in onScrolled and the default
        // handlers rely on.
        if (layout as? LinearLayoutManager != null) {
            super.setLayoutManager(layout)
        }
    }

    /** Handles everything related to scroll position change. */
    override fun onScrolled(dx: Int, dy: Int) {
        super.onScrolled(dx, dy)

        // If the adapter is not a PagerAdapter, return.
        val adapter = adapter as? PagerAdapter<*, *> ?: return

        // If there are less than two items, stop here.
        if (adapter.itemCount < 2) return

        val layoutManager = layoutManager as LinearLayoutManager

        // Find position offsets of the views to calculate [horizontalFraction]
        val firstVisiblePosition = layoutManager.findFirstVisibleItemPosition()
        val lastVisiblePosition = layoutManager.findLastVisibleItemPosition()

        val pagesOffset = mutableListOf<Float>()
        for (i in 0 until adapter.getRealItemCount()) pagesOffset.add(0f)

        // Calculate every item's horizontalFraction according to its view position and the view width.
        // Start from the first visible and end with the last visible.
        for (i in firstVisiblePosition..lastVisiblePosition) {
            val itemView = layoutManager.findViewByPosition(i) ?: continue
            val index = adapter.getRealPosition(i)

            // A page aligned with the view gives 1. For example, a width of 1000 and x = -250
            // gives 0.75.
            pagesOffset[index] = 1 - abs(itemView.x) / width
        }

        pageChangeListener?.onPageScrolled(pagesOffset)

        dotsIndicatorOnScrolled?.let {
            // Get the next page in the scrolling direction
            val nextPosition: Int

            if (firstVisiblePosition != lastVisiblePosition) {
                val targetPosition = (if (dx > 0) lastVisiblePosition else firstVisiblePosition)

                nextPosition = adapter.getRealPosition(targetPosition)

                // A gap of more than one real index means the scroll crossed the loop seam.
                // currentPosition then moves one step in the scroll direction and is kept within 0
                // until the real count minus 1.
                if (abs(this.currentPosition - nextPosition) > 1) {
                    when {
                        dx > 0 -> this.currentPosition += 1
                        else -> this.currentPosition -= 1
                    }

                    when {
                        this.currentPosition < 0 -> this.currentPosition = 0
                        this.currentPosition >= adapter.getRealItemCount() -> this.currentPosition =
                            adapter.getRealItemCount() - 1
                    }
                }
            } else {
                // -1 means no neighbouring page, as only one view is visible.
                nextPosition = -1
                this.currentPosition = adapter.getRealPosition(firstVisiblePosition)
            }

            // Calculate how much the first visible item fraction is visible on the view.
            val itemView = layoutManager.findViewByPosition(firstVisiblePosition)
            val horizontalFraction = (if (itemView != null) abs(itemView.x) / width else 0f)

            it.invoke(this.currentPosition, nextPosition, horizontalFraction)
        }

        // Check if the view is on edge indices, and handle looping action.
        infiniteLoopHandler(this, adapter)
    }

    /** Handle scroll state changes of RecyclerView to play and pause looping */
    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)
        when (state) {
            // Only a pause caused by dragging resumes on idle. A stopped scroller stays stopped.
            SCROLL_STATE_IDLE -> if (autoScrollState == AutoScrollState.PAUSED && autoScroll) autoScrollState =
                AutoScrollState.STARTED
            // Dragging pauses auto-scroll so a tick does not fight the user's gesture.
            SCROLL_STATE_DRAGGING -> if (autoScrollState == AutoScrollState.STARTED) autoScrollState =
                AutoScrollState.PAUSED
        }
    }

    /**
     * When draggable is false, touches are neither intercepted nor consumed, but auto-scroll keeps
     * running.
     */
    override fun onInterceptTouchEvent(e: MotionEvent?) = draggable && super.onInterceptTouchEvent(e)
    override fun onTouchEvent(e: MotionEvent?) = draggable && super.onTouchEvent(e)

    private fun startAutoScrollInternal() {
        // The null check keeps a repeated start from creating a second interval.
        if (autoScrollSubscription == null && autoScroll) {
            // The first tick comes after initialScrollDelay, then one every scrollDelay. Ticks
            // that arrive while the main thread lags are dropped, and scrolling runs on the main
            // thread.
            autoScrollSubscription = Observable.interval(initialScrollDelay, scrollDelay, TimeUnit.MILLISECONDS)
                    .onBackpressureDrop()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            { scrollToNextPosition.invoke(this@LoopRecyclerViewPager) },
                            { throwable -> DoshLogger.e("LoopRecyclerViewPager", "AutoScroll stream failed", throwable) }
                    )
        }
    }

    private fun stopAutoScrollInternal() {
        autoScrollSubscription?.unsubscribe()
        // Clearing the field lets the next start subscribe again.
        autoScrollSubscription = null
    }
}

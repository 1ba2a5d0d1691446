package com.solsaren.poweredby.ui.feed.viewholders.welcomeoffer

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.OrientationHelper
import com.solsaren.poweredby.ui.common.pager.LoopRecyclerViewPager

/**
 * Keeps the looping pager inside its real items by jumping away from the edge copies.
 */
internal object WelcomeOfferLoopHandler {

    /**
     * Implements an infinite looping list for the welcome offer carousel.
     */
    val handler : (loopRecyclerView: LoopRecyclerViewPager, pagerAdapter: LoopRecyclerViewPager.PagerAdapter<*, *>) -> Unit = { loopRecyclerView: LoopRecyclerViewPager, pagerAdapter: LoopRecyclerViewPager.PagerAdapter<*, *> ->
        val layoutManager = loopRecyclerView.layoutManager as LinearLayoutManager
        val adapterSize = pagerAdapter.itemCount
        val edges = pagerAdapter.extraItemsInEdges
        val firstVisiblePosition = layoutManager.findFirstVisibleItemPosition()
        val firstCompletelyVisiblePosition: Int = layoutManager.findFirstCompletelyVisibleItemPosition()
        val lastCompletelyVisibleItemPosition: Int = layoutManager.findLastCompletelyVisibleItemPosition()
        if (firstCompletelyVisiblePosition == 0) {
            val position = adapterSize - edges * 2
            layoutManager.scrollToPositionWithOffset(position, 0)
        } else if (lastCompletelyVisibleItemPosition == adapterSize - 1) {
            // Reaching the last position means the trailing edge copies are showing.
            val itemIndices = pagerAdapter.itemIndices

            /**
             * if the first visible item is present in the list of indexes to scroll to,
             * then directly use the index to scroll to, otherwise use the default position
             */
            var position = itemIndices.find {
                it == pagerAdapter.getRealPosition(firstVisiblePosition)
            } ?: edges

            // Landing on 0 would immediately trigger the first branch again.
            if (position == 0) {
                position = edges
            }
            // Reusing the first child's current offset keeps the jump visually in place.
            val offset = if (layoutManager.orientation == OrientationHelper.HORIZONTAL) loopRecyclerView.getChildAt(0).left else loopRecyclerView.getChildAt(0).top
            layoutManager.scrollToPositionWithOffset(position, offset)
        }
    }
}

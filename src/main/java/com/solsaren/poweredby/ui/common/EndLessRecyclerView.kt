/*
 * A RecyclerView that calls a loader lambda when the user scrolls near the end of the list, for
 * paged loading. A scroll listener installed at construction tracks item counts. The loading flag
 * blocks further calls until the item count grows past previousTotal or loadFinished is called. It
 * requires a LinearLayoutManager and throws on the first scroll otherwise.
 */
package com.solsaren.poweredby.ui.common

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import dosh.core.log.DoshLogger

class EndLessRecyclerView : RecyclerView {

    private var firstVisibleItem: Int = 0
    private var visibleItemCount: Int = 0
    private var totalItemCount: Int = 0

    private var previousTotal = 0
    /**
     * Starts true, so nothing loads until a scroll sees more items than previousTotal.
     */
    private var loading = true

    private var loader: (() -> Unit)? = null

    // Constructors

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init()
    }

    private fun init() {
        reset()
        addOnScrollListener(object : RecyclerView.OnScrollListener() {

            private var lastScrollState = 0

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                lastScrollState = newState
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val layoutManager = layoutManager
                if (layoutManager == null || layoutManager !is LinearLayoutManager) {
                    throw IllegalArgumentException("EndLessRecyclerView only works with LinearLayoutManager")
                }

                visibleItemCount = recyclerView.childCount
                totalItemCount = layoutManager.itemCount
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition()

                if (loading) {
                    if (totalItemCount > previousTotal) {
                        loading = false
                        previousTotal = totalItemCount
                    }
                }

                // Loads when the last visible item is within VISIBLE_THRESHOLD of the end. With 20
                // items, 5 visible and first visible 13, 20 - 5 = 15 <= 15 triggers a load.
                if (!loading && totalItemCount - visibleItemCount <= firstVisibleItem + VISIBLE_THRESHOLD) {
                    // A scroll state above 0 means the list is not idle, so onScrolled calls made
                    // while idle never load.
                    if (lastScrollState > 0) {
                        DoshLogger.i("Loading more charities...")
                        loading = true
                        this@EndLessRecyclerView.loader?.invoke()
                    }
                }

            }
        })
    }

    fun reset() {
        previousTotal = 0
        totalItemCount  = 0
    }

    fun setLoader(loader: (() -> Unit)?) {
        this.loader = loader
        reset()
    }

    /**
     * Clears the flag even if no items were added, and records the adapter's count as the new
     * baseline.
     */
    fun loadFinished() {
        loading = false
        totalItemCount = adapter?.itemCount ?: 0
        previousTotal = totalItemCount
    }

    companion object {
        private const val VISIBLE_THRESHOLD = 2
    }
}

package com.solsaren.poweredby.ui.feed

import android.content.Context
import android.view.View

import androidx.core.view.ViewCompat

import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.common.EndLessRecyclerView
import com.solsaren.poweredby.ui.common.extensions.getDp
import com.solsaren.poweredby.ui.offers.ActivationCardView

import kotlin.math.min

/**
 * This will give you pre calculated pixels for the width and height, etc. of particular views in the feed,
 * so you can do all those pixel calculations on the model instead of in the view itself.
 *
 * It will call the callback with a FeedViewBounds object with pre calculated pixels values for the feed.
 * For example the view bounds of the map view and the view bounds of the activation card list
 **/
class FeedMeasurementHelper(
    private val endLessRecyclerView: EndLessRecyclerView,
    private val callback: (FeedViewBounds) -> Unit
) {

    private val horizontalMargin: Int

    init {
        val context: Context = endLessRecyclerView.context
        horizontalMargin = context.resources.getDimensionPixelSize(R.dimen.dosh_feed_horizontal_margin)
        val layoutView: View = endLessRecyclerView
        // A laid-out view with no pending layout already has its final width, so the bounds are
        // sent right away, inside the constructor. Otherwise the width could still be zero or
        // stale, so the work waits for the next layout pass.
        if (ViewCompat.isLaidOut(layoutView) && !layoutView.isLayoutRequested) {
            this.callback.invoke(FeedViewBounds(layoutView.width, calculateMapViewBounds(), calculateActivationCardViewBounds()))
        } else {
            layoutView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    // The listener is removed before the callback runs, so the bounds are
                    // delivered once and later layouts do not trigger it again.
                    view.removeOnLayoutChangeListener(this)
                    this@FeedMeasurementHelper.callback.invoke(FeedViewBounds(view.width, calculateMapViewBounds(), calculateActivationCardViewBounds()))
                }
            })
        }
    }

    private fun calculateMapViewBounds(): FeedViewBounds.MapViewBounds {
        val context: Context = endLessRecyclerView.context
        val height: Int = context.resources.getDimensionPixelSize(R.dimen.dosh_feed_section_map_height)
        val recyclerViewWidth: Int = endLessRecyclerView.width // the width of the drawing screen space (container) for that recycler view
        // For example, a 1080 px list with 48 px margins gives a 984 px wide map.
        val mapViewWidth: Int = recyclerViewWidth - horizontalMargin * 2 // the width of the map will fill up the recycler view minus the horizontal margins enforced upon the recycler view
        val mapPadding: Int = getDp(50)
        // Map paddings don't scale with the map, so the padding is expressed as a factor
        // relative to the smaller side of the map.
        val paddingFactor = mapPadding.toDouble() / min(mapViewWidth, height)
        return FeedViewBounds.MapViewBounds(mapViewWidth, height, paddingFactor)
    }

    private fun calculateActivationCardViewBounds(): FeedViewBounds.ActivationCardViewBounds {
        // the available space we got for drawing activation cards on the screen minus the margins the recycler view enforces
        val maxRowWidth: Int = endLessRecyclerView.width - horizontalMargin * 2
        val context: Context = endLessRecyclerView.context
        val columnsDefinition = ActivationCardView.calculateColumnsDefinition(context, maxRowWidth)
        // The pair's first value is the column count and the second is the spacing between
        // columns.
        return FeedViewBounds.ActivationCardViewBounds(columnsDefinition.first, columnsDefinition.second)
    }
}

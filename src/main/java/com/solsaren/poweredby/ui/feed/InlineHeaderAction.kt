/*
 * Applies one InlineHeaderData to the fragment's inline header. It updates the flag on the shadow
 * scroll listener and the header adapter's items, then moves the feed list and the error, empty
 * and loading layout down by the header's height. Last, it sets the header background and the
 * shadow. The offset needs the header's real height, so it runs at once if the header is already
 * laid out, or else after the header's next layout.
 */
package com.solsaren.poweredby.ui.feed

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.common.EndLessRecyclerView
import com.solsaren.poweredby.ui.common.extensions.updateMargin

internal class InlineHeaderAction(
    private val observer: InlineHeaderObserver,
    private val inlineHeaderData: FeedViewModel.InlineHeaderData
) : (View) -> Unit {
    override fun invoke(it: View) {
        observer.fragment.inlineHeaderShadowScrollListener?.hasScrollEffect = inlineHeaderData.hasScrollEffect
        observer.fragment.inlineHeaderAdapter?.items = inlineHeaderData.items
        // Push the feed below the inline header while keeping its scroll position
        observer.fragment.requireView().findViewById<RecyclerView>(R.id.inlineHeaderRecyclerView).apply {
            // Before layout, or while a layout is pending, the height is 0 or out of date, so the
            // offset waits for a layout change.
            if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
                with(observer.fragment.requireView().findViewById<EndLessRecyclerView>(R.id.endlessRecyclerView)) {
                    val scrollState = layoutManager?.onSaveInstanceState()
                    // For example, a topPadding of 24 and a header 120 pixels tall give a top
                    // padding of 144.
                    val totalTopPadding = observer.fragment.topPadding + this@apply.height
                    setPadding(paddingLeft, totalTopPadding, paddingRight, paddingBottom)
                    layoutManager?.onRestoreInstanceState(scrollState)
                }

                // The error, empty and loading layout moves down by the header height alone,
                // without topPadding.
                observer.fragment.requireView().findViewById<ConstraintLayout>(R.id.errorEmptyLoadingLayout).updateMargin(top = this@apply.height)
            } else {
                addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        view: View,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        oldLeft: Int,
                        oldTop: Int,
                        oldRight: Int,
                        oldBottom: Int
                    ) {
                        // The listener removes itself first, so it runs only once and later
                        // layouts of the header do not apply the offset again.
                        view.removeOnLayoutChangeListener(this)
                        with(observer.fragment.requireView().findViewById<EndLessRecyclerView>(R.id.endlessRecyclerView)) {
                            val scrollState = layoutManager?.onSaveInstanceState()
                            val totalTopPadding = observer.fragment.topPadding +  view.height
                            setPadding(paddingLeft, totalTopPadding, paddingRight, paddingBottom)
                            layoutManager?.onRestoreInstanceState(scrollState)
                        }

                        observer.fragment.requireView().findViewById<ConstraintLayout>(R.id.errorEmptyLoadingLayout).updateMargin(top = view.height)
                    }
                })
            }
        }

        // The colour resource is resolved with the header view's context.
        observer.fragment.requireView().findViewById<RecyclerView>(R.id.inlineHeaderRecyclerView).setBackgroundColor(
            ContextCompat.getColor(
                observer.fragment.requireView().findViewById<RecyclerView>(R.id.inlineHeaderRecyclerView).context,
                inlineHeaderData.backgroundColorRes
            )
        )
        observer.fragment.requireView().findViewById<View>(R.id.inlineHeaderShadow).apply {
            // The shadow height is written directly into the view's existing layout params.
            layoutParams.height = inlineHeaderData.shadowHeight
            setBackgroundResource(inlineHeaderData.shadowBackgroundRes)
        }
    }
}

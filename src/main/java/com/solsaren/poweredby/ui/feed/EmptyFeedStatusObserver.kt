/*
 * Keeps the feed's empty-state views in step with an observed EmptyState: a non-null state shows
 * the empty layout and fills or hides its title, subtitle and action button, while null hides the
 * whole layout. Views are looked up again from the fragment's root view on every change, so
 * requireView throws if this runs while the fragment has no view.
 */
package com.solsaren.poweredby.ui.feed

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.common.extensions.gone
import com.solsaren.poweredby.ui.common.extensions.visible

internal class EmptyFeedStatusObserver(private val fragment: FeedFragment) : Observer<EmptyState?> {
    override fun onChanged(emptyState: EmptyState?) {
        if (emptyState != null) {
            fragment.requireView().findViewById<View>(R.id.emptyLayout).visible()

            // Each optional part is set to GONE when its value is null, because the same views
            // stay in place between changes and would otherwise keep the text and visibility of an
            // earlier state.
            emptyState.title?.let { title ->
                fragment.requireView().findViewById<TextView>(R.id.emptyTitle).apply {
                    visibility = View.VISIBLE
                    text = title
                }
            } ?: run {
                fragment.requireView().findViewById<TextView>(R.id.emptyTitle).apply {
                    visibility = View.GONE
                }
            }

            emptyState.description?.let { description ->
                fragment.requireView().findViewById<TextView>(R.id.emptySubtitle).apply {
                    visibility = View.VISIBLE
                    text = description
                }
            } ?: run {
                fragment.requireView().findViewById<TextView>(R.id.emptySubtitle).apply {
                    visibility = View.GONE
                }
            }

            emptyState.actionButton?.let { actionButton ->
                fragment.requireView().findViewById<TextView>(R.id.emptyRetryButton).apply {
                    visibility = View.VISIBLE
                    text = actionButton.title
                    // Each change sets a new listener, which replaces any earlier one and is bound
                    // to the current button data and to this observer.
                    setOnClickListener(EmptyRetryClickListener(actionButton, this@EmptyFeedStatusObserver))
                }
            } ?: run {
                fragment.requireView().findViewById<TextView>(R.id.emptyRetryButton).apply {
                    visibility = View.GONE
                }
            }
        } else {
            fragment.requireView().findViewById<View>(R.id.emptyLayout).gone()
        }
    }

}

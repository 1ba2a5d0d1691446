/*
 * Makes the retry button request the next feed page again.
 */
package com.solsaren.poweredby.ui.feed

import android.view.View
import android.widget.TextView
import com.solsaren.poweredby.R

/**
 * Handles setting up event listeners inside the fragment
 */
internal class SetupEventListenersAction(private val feedFragment: FeedFragment)
    : (View) -> Unit {

    override fun invoke(view: View) {
        // The button is looked up from the fragment's root view, not from the argument; if the
        // layout has no such button, no listener is set.
        feedFragment.requireView().findViewById<TextView?>(R.id.errorRetryButton)?.setOnClickListener {
            feedFragment.loadNextPage()
        }
    }
}

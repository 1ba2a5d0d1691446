/*
 * Switches the feed screen between its loading and content states each time the observed loading
 * mode changes. It does this by showing or hiding the feed list, the loading message and the
 * bouncing dots, all looked up from the fragment's root view.
 */
package com.solsaren.poweredby.ui.feed

import android.widget.TextView
import androidx.lifecycle.Observer
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.common.BouncingDotsView
import com.solsaren.poweredby.ui.common.EndLessRecyclerView
import com.solsaren.poweredby.ui.common.extensions.gone
import com.solsaren.poweredby.ui.common.extensions.visible
import com.solsaren.poweredby.ui.common.extensions.withViews

internal class LoadingObserver<T>(private val feedFragment: FeedFragment) : Observer<LoadingMode?> {
    override fun onChanged(value: LoadingMode?) = feedFragment.withViews {
        // Each branch sets all three views, so no visibility is left over from an earlier mode.
        when (value) {
            LoadingMode.LOADING_DOTS -> {
                feedFragment.requireView().findViewById<EndLessRecyclerView>(R.id.endlessRecyclerView).gone()
                feedFragment.requireView().findViewById<TextView>(R.id.loadingMessage).gone()
                feedFragment.requireView().findViewById<BouncingDotsView>(R.id.bouncingDots).visible()
            }
            // This is the LOADING_DOTS layout with the loading message shown as well.
            LoadingMode.LOADING_DOTS_MESSAGE -> {
                feedFragment.requireView().findViewById<EndLessRecyclerView>(R.id.endlessRecyclerView).gone()
                feedFragment.requireView().findViewById<TextView>(R.id.loadingMessage).visible()
                feedFragment.requireView().findViewById<BouncingDotsView>(R.id.bouncingDots).visible()
            }
            else -> {
                // default to content
                feedFragment.requireView().findViewById<EndLessRecyclerView>(R.id.endlessRecyclerView).visible()
                // A null mode, or any mode other than the two dot modes, lands here, so clearing
                // the mode brings back the list and hides both loading views.
                feedFragment.requireView().findViewById<TextView>(R.id.loadingMessage).gone()
                feedFragment.requireView().findViewById<BouncingDotsView>(R.id.bouncingDots).gone()
            }
        }
    }
}

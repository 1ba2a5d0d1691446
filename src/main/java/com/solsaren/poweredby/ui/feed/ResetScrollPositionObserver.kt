/*
 * Scrolls the feed list back to its first item when the observed flag is true.
 */
package com.solsaren.poweredby.ui.feed

import androidx.lifecycle.Observer
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.common.EndLessRecyclerView
import com.solsaren.poweredby.ui.common.extensions.withViews

internal class ResetScrollPositionObserver<T>(private val feedFragment: FeedFragment) : Observer<Boolean?> {
    override fun onChanged(value: Boolean?) = feedFragment.withViews {
        // False and null are both ignored, so only an explicit true moves the list.
        if (value == true) {
            feedFragment.requireView().findViewById<EndLessRecyclerView>(R.id.endlessRecyclerView).scrollToPosition(0)
        }
    }
}

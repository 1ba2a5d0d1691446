/*
 * Puts the observed feed items into the fragment's adapter, and treats a null list and an empty
 * list alike as an empty feed.
 */
package com.solsaren.poweredby.ui.feed

import android.view.View
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.common.EndLessRecyclerView

internal class FeedItemsAction(private val observer: FeedObserver, private val items: List<FeedItemWrapper>?) : (View) -> Unit {
    override fun invoke(it: View) {
        val feedItems = items?.takeIf { it.isNotEmpty() }
        if (feedItems != null) {
            // A shorter list first resets the endless list: for example, 10 items replacing 20. A
            // missing adapter or item list counts as size 0, so no reset happens then.
            if (feedItems.size < observer.fragment.feedAdapter?.items?.size ?: 0) {
                observer.fragment.requireView().findViewById<EndLessRecyclerView>(R.id.endlessRecyclerView).reset()
            }
            observer.fragment.feedAdapter?.items = feedItems
        } else {
            observer.fragment.feedAdapter?.items = emptyList()
        }
    }
}

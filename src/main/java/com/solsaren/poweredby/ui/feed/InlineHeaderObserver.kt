/*
 * Forwards each inline header update to the fragment's withViews helper as an InlineHeaderAction
 * built from this observer and the data.
 */
package com.solsaren.poweredby.ui.feed

import androidx.lifecycle.Observer
import com.solsaren.poweredby.ui.common.extensions.withViews

internal class InlineHeaderObserver(val fragment: FeedFragment) : Observer<FeedViewModel.InlineHeaderData> {
    override fun onChanged(inlineHeaderData: FeedViewModel.InlineHeaderData) {
        fragment.withViews(InlineHeaderAction(this, inlineHeaderData))
    }

}

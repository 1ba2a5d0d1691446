/*
 * Reacts to each feed load failure by passing a new ErrorViewsAction, holding this observer and
 * the exception, to the fragment's withViews helper.
 */
package com.solsaren.poweredby.ui.feed

import androidx.lifecycle.Observer
import com.solsaren.poweredby.ui.common.extensions.withViews
import dosh.core.exceptions.FeedLoadException

internal class FeedErrorObserver(val fragment: FeedFragment) : Observer<FeedLoadException> {
    override fun onChanged(exception: FeedLoadException) {
        fragment.withViews(
            ErrorViewsAction(this, exception)
        )
    }
}

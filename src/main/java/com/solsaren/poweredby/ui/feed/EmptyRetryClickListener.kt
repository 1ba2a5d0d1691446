/*
 * Clicking the empty feed's retry button asks the shared Voyage navigator, if one exists, to
 * follow the button's action as a deep link.
 */
package com.solsaren.poweredby.ui.feed

import android.view.View
import com.solsaren.poweredby.core.nav.Destination
import com.solsaren.poweredby.core.nav.Voyage
import dosh.core.model.ActionButton

/**
 * Retry button of the empty feed: follows the button's action.
 */
internal class EmptyRetryClickListener(
    private val actionButton: ActionButton,
    @Suppress("UNUSED_PARAMETER") observer: EmptyFeedStatusObserver
) : View.OnClickListener {
    override fun onClick(v: View) {
        // Nothing happens while Voyage.instance is null.
        Voyage.instance?.setSailTo(Destination.DeepLink(actionButton.action))
    }
}

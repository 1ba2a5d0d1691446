/*
 * Extends LinkCardFragment so that, after the base keyboard handling, the link-card layout gets
 * bottom padding equal to the keyboard height while the keyboard is shown. The padding goes back
 * to zero when the keyboard is hidden, which keeps the form above the keyboard.
 */
package com.solsaren.poweredby.ui.cardlinking

import android.widget.LinearLayout

import androidx.lifecycle.ViewModelProvider

import com.solsaren.poweredby.R

import dosh.cae.analytics.CardLinkingAnalyticsService
import dosh.cae.analytics.StateAnalyticsService

import org.greenrobot.eventbus.EventBus

class PoweredByLinkCardFragment(
    viewModelFactory: ViewModelProvider.Factory,
    eventBus: EventBus,
    stateAnalyticsService: StateAnalyticsService,
    cardLinkingAnalyticsService: CardLinkingAnalyticsService,
) : LinkCardFragment(viewModelFactory, eventBus, stateAnalyticsService, cardLinkingAnalyticsService) {

    override fun onKeyboardVisibilityChanged(visible: Boolean, keyboardHeight: Int) {
        super.onKeyboardVisibilityChanged(visible, keyboardHeight)
        val bottomPadding = if (visible) keyboardHeight else 0
        // setPadding replaces all four sides, so any left, top or right padding the layout had is
        // reset to zero.
        requireView().findViewById<LinearLayout>(R.id.linkCardLayout)
            .setPadding(0, 0, 0, bottomPadding)
    }
}

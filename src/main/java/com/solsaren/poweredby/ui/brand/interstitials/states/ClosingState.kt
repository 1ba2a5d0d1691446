package com.solsaren.poweredby.ui.brand.interstitials.states

/**
 * The screen is closing: every event is ignored.
 */
internal object ClosingState : InterstitialState()

/*
 * Base for the interstitial flow's states. Every handler does nothing by default, so each state
 * overrides only the events it reacts to, and other events are ignored while it is current.
 */
package com.solsaren.poweredby.ui.brand.interstitials.states

import com.solsaren.poweredby.ui.brand.interstitials.InterstitialContext

internal abstract class InterstitialState {
  open fun initialize(interstitialContext: InterstitialContext) {

  }

  open fun onOutAnimationFinished(interstitialContext: InterstitialContext) {

  }

  open fun onAckButtonClicked(interstitialContext: InterstitialContext) {

  }

  open fun navigateToDestination(interstitialContext: InterstitialContext) {

  }

  open fun onResume(interstitialContext: InterstitialContext) {

  }

  open fun onScreenDismissed(interstitialContext: InterstitialContext) {

  }
}

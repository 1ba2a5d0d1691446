/*
 * After the out animation finishes, this state waits for the rules acknowledgement tap while the
 * dosh_ack_button preference is true, its default. Otherwise it skips straight to navigation and
 * starts it at once.
 */
package com.solsaren.poweredby.ui.brand.interstitials.states

import com.solsaren.poweredby.ui.brand.interstitials.InterstitialContext

internal class WaitForOutAnimationInterstitialState : InterstitialState() {
  override fun onOutAnimationFinished(interstitialContext: InterstitialContext) {

    super.onOutAnimationFinished(interstitialContext)
    interstitialContext.apply {
      if (iGlobalPreferences.get("dosh_ack_button", true))
        interstitialState = RulesACKInterstitialState()
      else {
        interstitialState = NavigateToDestinationInterstitialState()
        interstitialState.navigateToDestination(this)
      }
    }
  }
}

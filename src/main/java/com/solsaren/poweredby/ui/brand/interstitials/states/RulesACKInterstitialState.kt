/*
 * Handles a tap on the rules acknowledgement button: it logs the out acknowledgement when
 * interstitial data is present and then moves on to navigation.
 */
package com.solsaren.poweredby.ui.brand.interstitials.states

import com.solsaren.poweredby.ui.brand.interstitials.InterstitialContext

internal class RulesACKInterstitialState : InterstitialState() {
  override fun onAckButtonClicked(interstitialContext: InterstitialContext) {
    super.onAckButtonClicked(interstitialContext)

    interstitialContext.apply {
      val offerInterstitialsAppState = brandTranslator.getOfferInterstitialsAppState(store.state)
      offerInterstitialsAppState?.let {
        offersAnalyticsService.onlineOfferInterstitialOutAcknowledgmentTapped(it.analytics)
      }
      // With the preference cleared, later flows skip the rules button and go straight to
      // navigation after the out animation.
      iGlobalPreferences.save("dosh_ack_button", false)
      interstitialState = NavigateToDestinationInterstitialState()
      // Navigation is started at once on the new state, because no other event triggers it.
      interstitialState.navigateToDestination(this)
    }
  }
}

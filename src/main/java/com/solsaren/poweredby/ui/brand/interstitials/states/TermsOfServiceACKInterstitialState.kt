/*
 * Ends the flow from the in screen, either on a tap of the terms acknowledgement button or when
 * the screen is dismissed. Both paths log the in acknowledgement, publish a close flag, move to
 * ClosingState and tell the store the user is coming back from the interstitial.
 */
package com.solsaren.poweredby.ui.brand.interstitials.states

import com.solsaren.poweredby.ui.brand.interstitials.InterstitialContext

import dosh.core.extensions.update
import dosh.core.redux.action.OfferInterstitialActions

internal class TermsOfServiceACKInterstitialState : InterstitialState() {
  override fun onAckButtonClicked(interstitialContext: InterstitialContext) {
    super.onAckButtonClicked(interstitialContext)
    // A tap publishes true so the screen closes; dismissal, which arrives when the ViewModel is
    // cleared, publishes false.
    handleAck(interstitialContext, true)
  }

  override fun onScreenDismissed(interstitialContext: InterstitialContext) {
    super.onScreenDismissed(interstitialContext)
    handleAck(interstitialContext, false)
  }

  private fun handleAck(interstitialContext: InterstitialContext, close: Boolean) {
    interstitialContext.apply {
      brandTranslator.getOfferInterstitialsAppState(store.state)?.let { offerInterstitialsAppState ->
        offersAnalyticsService.onlineOfferInterstitialInAcknowledgmentTapped(offerInterstitialsAppState.analytics)
      }
      closeScreenLiveData.update(close)
      // The state is replaced before the dispatch, so later events go to ClosingState instead of
      // running this handler again.
      interstitialState = ClosingState
      store.dispatch(OfferInterstitialActions.ComingBackFromInterstitial)
    }
  }
}

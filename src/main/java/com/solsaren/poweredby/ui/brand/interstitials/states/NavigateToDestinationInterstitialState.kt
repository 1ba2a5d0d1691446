/*
 * Sends the user out to the offer's deep link when the store holds interstitial data with a deep
 * link action.
 */
package com.solsaren.poweredby.ui.brand.interstitials.states

import com.solsaren.poweredby.ui.brand.interstitials.InterstitialContext
import com.solsaren.poweredby.ui.brand.interstitials.InterstitialDestination

import dosh.core.extensions.update
import dosh.core.utils.noOp

internal class NavigateToDestinationInterstitialState : InterstitialState() {
  override fun navigateToDestination(interstitialContext: InterstitialContext) {
    super.navigateToDestination(interstitialContext)

    interstitialContext.apply {
      // The state switches to waiting for the affiliate before the link is published. With no data
      // or no link nothing happens, and this state stays current.
      brandTranslator.getOfferInterstitialsAppState(store.state)?.let { offerInterstitialsAppState ->
        offerInterstitialsAppState.deepLinkAction?.let {
          interstitialState = WaitForAffiliateToReturnInterstitialState()
          destinationLiveData.update(InterstitialDestination.DeepLink(it))
        } ?: noOp()
      }
    }
  }
}

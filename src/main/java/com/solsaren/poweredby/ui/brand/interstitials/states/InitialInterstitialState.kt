/*
 * Builds the outgoing rules screen at the start of the flow. It logs the out-screen analytics
 * event, reads the interstitial data from the store, and publishes a UI model with the out title,
 * logo, steps and button. It then hands control to the state that waits for the out animation, or
 * asks the screen to close when the data or its out section is missing.
 */
package com.solsaren.poweredby.ui.brand.interstitials.states

import com.solsaren.poweredby.ui.brand.interstitials.Content
import com.solsaren.poweredby.ui.brand.interstitials.InterstitialContext
import com.solsaren.poweredby.ui.brand.interstitials.LogoSource
import com.solsaren.poweredby.ui.brand.interstitials.OfferInterstitialUIModel

import dosh.core.extensions.update

internal class InitialInterstitialState : InterstitialState() {
  override fun initialize(interstitialContext: InterstitialContext) {
    super.initialize(interstitialContext)

    interstitialContext.apply {
      offersAnalyticsService.interstitialFlowOutScreen()
      brandTranslator.getOfferInterstitialsAppState(store.state)?.let { offerInterstitialsAppState ->
        val offerInterstitials = offerInterstitialsAppState.offerInterstitials
        val out = offerInterstitials?.out

        // The button title is kept only while the dosh_ack_button preference is true, its default;
        // it becomes false once the rules are acknowledged.
        val model = if (offerInterstitials != null && out != null)
          OfferInterstitialUIModel(
              true,
              out.title,
              LogoSource.FromImage(offerInterstitialsAppState.logo),
              null,
              out.stepsPrefix,
              Content.Rules(out.steps),
              out.stepsSuffix,
              if (iGlobalPreferences.get("dosh_ack_button", true)) out.buttonTitle else null
          )
        else null

        // The early return skips the close request below, so the screen closes only when no model
        // could be built.
        model?.let {
          uiModelLiveData.update(it)
          interstitialState = WaitForOutAnimationInterstitialState()
          return
        }
      }
      closeScreenLiveData.update(true)
    }
  }
}

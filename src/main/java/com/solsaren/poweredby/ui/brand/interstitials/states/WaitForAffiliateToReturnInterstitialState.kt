/*
 * Waits for the user to come back from the affiliate. On resume it logs the in-screen analytics
 * event. When the interstitial data has an in section, it publishes the terms-of-service UI model
 * and hands control to the terms acknowledgement state.
 */
package com.solsaren.poweredby.ui.brand.interstitials.states

import com.solsaren.poweredby.ui.brand.interstitials.Content
import com.solsaren.poweredby.ui.brand.interstitials.InterstitialContext
import com.solsaren.poweredby.ui.brand.interstitials.LogoSource
import com.solsaren.poweredby.ui.brand.interstitials.OfferInterstitialUIModel

import dosh.core.extensions.update

internal class WaitForAffiliateToReturnInterstitialState : InterstitialState() {
  override fun onResume(interstitialContext: InterstitialContext) {
    super.onResume(interstitialContext)

    interstitialContext.apply {
      // This event is logged on every resume while the state is current, even when no model gets
      // built.
      offersAnalyticsService.interstitialFlowInScreen()
      brandTranslator.getOfferInterstitialsAppState(store.state)?.let { offerInterstitialsAppState ->
        val offerInterstitials = offerInterstitialsAppState.offerInterstitials
        val `in`= offerInterstitials?.`in`
        // Unlike the rules screen, the first flag is false, the content is the terms text, there
        // is no suffix, and the button title is always shown.
        val model = if (offerInterstitials != null && `in` != null)
          OfferInterstitialUIModel(
              false,
              `in`.title,
              LogoSource.FromImage(offerInterstitialsAppState.logo),
              null,
              `in`.termsPrefix,
              Content.TermsOfService(`in`.termsAndConditions),
              null,
              `in`.buttonTitle
          )
        else null

        // Without data or an in section the state stays current, so the next resume tries again.
        model?.let {
          interstitialState = TermsOfServiceACKInterstitialState()
          uiModelLiveData.update(it)
        }
      }
    }
  }
}

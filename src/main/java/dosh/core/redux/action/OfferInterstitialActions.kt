/*
 * OfferSelected carries the interstitial deep link and where the offer was picked; two objects
 * mark leaving for, and coming back from, the interstitial.
 */
package dosh.core.redux.action

import dosh.core.deeplink.DeepLinkAction
import dosh.core.model.brand.OfferSelectionSource
import dosh.core.redux.DoshAction

sealed class OfferInterstitialActions : DoshAction {
    data class OfferSelected(val deepLinkAction: DeepLinkAction.OfferInterstitials, val offerSelectionSource: OfferSelectionSource) : OfferInterstitialActions()
    object NavigatingOutFromInterstitial : OfferInterstitialActions()
    object ComingBackFromInterstitial : OfferInterstitialActions()
}

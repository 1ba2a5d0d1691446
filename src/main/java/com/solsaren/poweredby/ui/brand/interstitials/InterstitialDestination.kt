/*
 * Where the interstitial sends the user next; the only case is a deep link action.
 */
package com.solsaren.poweredby.ui.brand.interstitials

import dosh.core.deeplink.DeepLinkAction

sealed class InterstitialDestination {
    data class DeepLink(val deepLinkAction: DeepLinkAction) : InterstitialDestination()
}

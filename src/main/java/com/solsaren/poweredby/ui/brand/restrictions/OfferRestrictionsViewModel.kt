/*
 * Turns deep-link actions from the restrictions modal into store dispatches. Only an
 * offer-interstitials action is sent on, as an offer selection marked with the RESTRICTIONS
 * source. Every other action type is ignored here.
 */
package com.solsaren.poweredby.ui.brand.restrictions

import androidx.lifecycle.ViewModel
import dosh.core.deeplink.DeepLinkAction
import dosh.core.model.brand.OfferSelectionSource
import dosh.core.redux.action.OfferInterstitialActions
import dosh.core.redux.appstate.BaseAppState
import javax.inject.Inject
import org.rekotlin.StoreType

class OfferRestrictionsViewModel @Inject constructor(
    private val store: StoreType<out BaseAppState>
) : ViewModel() {

    fun onDeepLinkActionTriggered(
        deepLinkAction: DeepLinkAction
    ) {
        // Other actions dispatch nothing here; the fragment asks for deep-link navigation itself
        // after this call.
        when (deepLinkAction) {
            is DeepLinkAction.OfferInterstitials -> {
                store.dispatch(
                    OfferInterstitialActions.OfferSelected(
                        deepLinkAction = deepLinkAction,
                        offerSelectionSource = OfferSelectionSource.RESTRICTIONS
                    )
                )
            }

            else -> {}
        }
    }
}

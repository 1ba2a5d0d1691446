/*
 * Holds the services that interstitial states use, the LiveData outputs sent to observers, and the
 * state currently in charge. On construction it reads the offer interstitial app state from the
 * store. When that state is OUT_ENDED, the screen resumes in the wait-for-return state without
 * calling initialize. Otherwise it starts in the initial state and initializes it with this
 * context.
 */
package com.solsaren.poweredby.ui.brand.interstitials

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.solsaren.poweredby.ui.brand.interstitials.states.InitialInterstitialState
import com.solsaren.poweredby.ui.brand.interstitials.states.InterstitialState
import com.solsaren.poweredby.ui.brand.interstitials.states.WaitForAffiliateToReturnInterstitialState
import com.solsaren.poweredby.ui.utils.SingleLiveEvent
import dosh.cae.analytics.OffersAnalyticsService
import dosh.core.arch.redux.translator.BrandTranslator
import dosh.core.arch.utils.IGlobalPreferences
import dosh.core.model.brand.OfferInterstitialState
import dosh.core.redux.appstate.BaseAppState
import org.rekotlin.StoreType

internal class InterstitialContext (
        val application: Application,
        val store: StoreType<out BaseAppState>,
        val brandTranslator: BrandTranslator,
        val iGlobalPreferences: IGlobalPreferences,
        val offersAnalyticsService: OffersAnalyticsService
        ) {

    val uiModelLiveData = MutableLiveData<OfferInterstitialUIModel>()
    val closeScreenLiveData = SingleLiveEvent<Boolean>()
    val destinationLiveData = SingleLiveEvent<InterstitialDestination>()

    /**
     * Mutable, and the init block sets it on both paths before anything reads it.
     */
    var interstitialState: InterstitialState

    init {
        // If the user already went out to the affiliate, resume waiting for the return instead of starting over
        val offerInterstitialState = brandTranslator.getOfferInterstitialsAppState(store.state)?.offerInterstitialState
        // A null app state or a null state value takes the else branch and starts over.
        if (offerInterstitialState == OfferInterstitialState.OUT_ENDED) {
            interstitialState = WaitForAffiliateToReturnInterstitialState()
        } else {
            interstitialState = InitialInterstitialState()
            // This runs after the fields declared above are assigned, so the state can already use
            // them through the context.
            interstitialState.initialize(this)
        }
    }
}

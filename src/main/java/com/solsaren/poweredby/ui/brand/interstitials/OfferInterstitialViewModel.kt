/*
 * Exposes the offer interstitial screen to the UI by passing each lifecycle and user event to
 * whichever InterstitialState the shared InterstitialContext currently holds. The current state
 * handles the event and may swap in a new state on the context, so the next event reaches that new
 * state. The three LiveData properties read straight through to the context, where the states
 * publish the UI model, the close flag and the navigation destination.
 */
package com.solsaren.poweredby.ui.brand.interstitials

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData

import dosh.cae.analytics.OffersAnalyticsService
import dosh.core.arch.redux.translator.BrandTranslator
import dosh.core.arch.utils.IGlobalPreferences
import dosh.core.redux.action.OfferInterstitialActions
import dosh.core.redux.appstate.BaseAppState

import org.rekotlin.StoreType

internal class OfferInterstitialViewModel(
  application: Application,
  private val store: StoreType<out BaseAppState>,
  brandTranslator: BrandTranslator,
  iGlobalPreferences: IGlobalPreferences,
  offersAnalyticsService: OffersAnalyticsService
) : AndroidViewModel(application) {
  private var interstitialContext: InterstitialContext

  init {
    interstitialContext = InterstitialContext(
        application,
        store,
        brandTranslator,
        iGlobalPreferences,
        offersAnalyticsService
    )
  }

  internal fun onOutAnimationFinished() = interstitialContext.apply {
    interstitialState.onOutAnimationFinished(this)
  }

  internal fun onAckButtonClicked() = interstitialContext.apply {
    interstitialState.onAckButtonClicked(this)
  }

  internal fun onResume() = interstitialContext.apply {
    interstitialState.onResume(this)
  }

  /**
   * Called after the UI has acted on a destination; it dispatches straight to the store and does
   * not involve the current state.
   */
  fun onNavigationHandled() {
    store.dispatch(OfferInterstitialActions.NavigatingOutFromInterstitial)
  }

  /**
   * Lets the current state react to the screen going away before the ViewModel is cleared.
   */
  override fun onCleared() {
    interstitialContext.apply { interstitialState.onScreenDismissed(this) }
    super.onCleared()
  }

  val uiModelLiveData: LiveData<OfferInterstitialUIModel>
    get() = interstitialContext.uiModelLiveData

  val closeScreenLiveData: LiveData<Boolean>
    get() = interstitialContext.closeScreenLiveData

  val destinationLiveData: LiveData<InterstitialDestination>
    get() = interstitialContext.destinationLiveData


}

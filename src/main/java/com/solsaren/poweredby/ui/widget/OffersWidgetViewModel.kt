/*
 * Connects one offers widget to a ReKotlin store. It subscribes on creation, and each newState
 * turns the widget's entry in the powered-by state into an OffersWidgetUiModel published through
 * uiModel. Nothing is published until loadOffers records a widget id, so loadOffers must be called
 * first. Retry and offer activation go to the store as actions, and onCleared drops the
 * subscription.
 */
package com.solsaren.poweredby.ui.widget

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.solsaren.poweredby.R
import com.solsaren.ui.utils.ErrorHelper

import dosh.cae.CAEAnalyticsService
import dosh.core.arch.redux.action.PoweredByOffersWidgetAction
import dosh.core.extensions.update
import dosh.core.model.OfferItemActivationDetails
import dosh.core.redux.action.BoostAction
import dosh.core.redux.appstate.PoweredByAppState

import org.rekotlin.StoreSubscriber
import org.rekotlin.StoreType

class OffersWidgetViewModel(
    application: Application,
    private val store: StoreType<out PoweredByAppState>,
    private val analytics: CAEAnalyticsService
) : AndroidViewModel(application), StoreSubscriber<PoweredByAppState> {

    private val _uiModel = MutableLiveData<OffersWidgetUiModel>()
    val uiModel: LiveData<OffersWidgetUiModel> get() = _uiModel

    /**
     * Set only by loadOffers; while it is null or empty, buildUiModel returns null and store
     * updates are ignored.
     */
    private var widgetId: String? = null
    /**
     * Makes loadOffers run once per view model, so a second call does nothing, even with another
     * widget id.
     */
    private var initialized: Boolean = false

    init {
        store.subscribe(this)
    }

    override fun newState(state: PoweredByAppState) {
        // A null model means there is no widget id yet, so the value already in uiModel stays as
        // it is.
        val uiModel = buildUiModel(widgetId, state) ?: return
        _uiModel.update(uiModel)
    }

    override fun onCleared() {
        super.onCleared()
        this.store.unsubscribe(this)
    }

    fun trackWidgetInitialized(widgetId: String, widgetStyle: Style) {
        analytics.trackSDKVendOffersWidget(widgetId, widgetStyle.toSpecWidgetStyle())
    }

    fun loadOffers(widgetId: String) {

        if (initialized) return
        initialized = true

        // This must come before the newState call below, or buildUiModel would return null and
        // nothing would be shown.
        this.widgetId = widgetId
        // A widget already loaded (loadWidget) leaves the state unchanged below, so it is shown now.
        newState(store.state)

        val action =
            PoweredByOffersWidgetAction.LoadOffersWidget(
                widgetId = widgetId
            )
        store.dispatch(action = action)

        analytics.trackSDKLoadOffersWidget(widgetId = widgetId)
    }

    /**
     * Uses the given id instead of the stored one, skips the initialized check, and passes force =
     * true.
     */
    fun onTryAgain(widgetId: String) {
        val action =
            PoweredByOffersWidgetAction.FetchOffersWidget(
                widgetId = widgetId,
                force = true
            )
        store.dispatch(action = action)
        analytics.trackSDKLoadOffersWidget(widgetId = widgetId)
    }

    fun onOfferActivation(offerItemActivationDetails: OfferItemActivationDetails) {
        val action = BoostAction.Activation(offerItemActivationDetails)
        store.dispatch(action)
    }

    private fun buildUiModel(widgetId: String?, state: PoweredByAppState): OffersWidgetUiModel? {

        if (widgetId == null || widgetId.isEmpty()) return null

        val widgetOffers = state.poweredByOffersWidgetAppState.widgets[widgetId]
        // The branch order sets precedence: fetching wins even when an error is also recorded,
        // then an error, then the success path.
        return when {
            widgetOffers != null && widgetOffers.fetching -> {
                OffersWidgetUiModel(isLoading = true)
            }

            widgetOffers?.error != null -> {
                // The branch condition has just checked that error is non-null.
                val error = widgetOffers.error!!
                val context = getApplication<Application>()
                OffersWidgetUiModel(
                    errorState = ErrorState(
                        ErrorHelper.getErrorTitle(error),
                        ErrorHelper.getErrorMessage(context, error),
                        context.getString(R.string.dosh_try_again),
                        error
                    )
                )
            }

            else -> {
                // This branch is also taken when the widget has no entry yet, and then null
                // details are passed to fromSuccessOffersWidgetResponse.
                val offersResponse = widgetOffers?.widgetDetails?.deepCopy()
                OffersWidgetUiModel.Companion.fromSuccessOffersWidgetResponse(widgetDetails = offersResponse)
            }
        }
    }
}

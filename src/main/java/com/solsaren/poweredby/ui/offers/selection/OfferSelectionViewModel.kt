/*
 * Builds the rows of the offer selection list and reports the sign-in state when an offer is
 * tapped. The view model subscribes to the store when created and unsubscribes in onCleared. It
 * reads store.state directly on each call. createOffers reads the instant-offers icon flag and the
 * locked flag from that state and pairs each offer with its location. It then appends a close
 * footer and publishes the list through offersLiveData.
 */
package com.solsaren.poweredby.ui.offers.selection

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.solsaren.poweredby.R
import dosh.core.Location
import dosh.core.arch.redux.translator.FeatureTranslator
import dosh.core.arch.redux.translator.OffersTranslator
import dosh.core.extensions.update
import dosh.core.model.OffersMapMarkerData
import dosh.core.redux.appstate.BaseAppState
import javax.inject.Inject
import org.rekotlin.StoreSubscriber
import org.rekotlin.StoreType

class OfferSelectionViewModel @Inject constructor(
    application: Application,
    val store: StoreType<out BaseAppState>,
    private val offersTranslator: OffersTranslator,
    private val featureTranslator: FeatureTranslator
) : AndroidViewModel(application),
    StoreSubscriber<BaseAppState> {

    val navigationLiveData = MutableLiveData<AuthedState>()
    val offersLiveData = MutableLiveData<List<OfferSelectionWrapper>>()

    init {
        store.subscribe(this)
    }

    override fun newState(state: BaseAppState) {}

    enum class AuthedState {
        UNAUTHED, AUTHED
    }

    fun offerClicked() {
        // A null status counts as unauthenticated, so only an explicit true yields AUTHED.
        when (offersTranslator.getNullableAuthenticationStatus(store.state)) {
            true -> navigationLiveData.update(AuthedState.AUTHED)

            else -> navigationLiveData.update(AuthedState.UNAUTHED)
        }
    }

    /**
     * Offers and locations are paired by index, so locations needs at least as many entries as
     * offers, or locations[index] throws IndexOutOfBoundsException.
     */
    fun createOffers(offers: List<OffersMapMarkerData>, locations: List<Location>) {
        val offerWrappers = ArrayList<OfferSelectionWrapper>()
        val instantOffersIconFeatureAllowed = featureTranslator.getFeatureAppState(store.state)
            ?.instantOffersIcon
            ?.enabled ?: false

        offers.forEachIndexed { index, offer ->
            val location = locations[index]
            // Every offer except the first one is drawn with a divider
            offerWrappers.add(
                OfferSelectionWrapper.Offer(offer, instantOffersIconFeatureAllowed, location, index != 0, offersTranslator.getOffersLocked(store.state) ?: false)
            )
        }
        // With an empty offers list, the published list holds only this footer.
        offerWrappers.add(OfferSelectionWrapper.Footer(R.string.dosh_close))
        offersLiveData.update(offerWrappers)
    }

    override fun onCleared() {
        super.onCleared()
        store.unsubscribe(this)
    }
}

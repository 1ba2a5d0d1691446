/*
 * Connects a redux store to LiveData for an offers map screen. The init block subscribes to the
 * store. Each newState republishes the map title, venue markers, error, loading flag and whether
 * offers exist. User and map events become OffersActions dispatches, analytics calls or navigation
 * events. A search needs feedActionDeepLink to be set, because it supplies the search term and the
 * location. A search requested before any location is known is deferred through a flag until a
 * later state has one. onCleared dispatches MapExited and then unsubscribes.
 */
package com.solsaren.poweredby.ui.offers

import android.app.Application
import androidx.annotation.VisibleForTesting
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.solsaren.network.apollo.mappers.offer.OfferMapper
import com.solsaren.poweredby.R
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.maps.android.SphericalUtil
import dosh.cae.CAEImpressionsTracker
import dosh.cae.analytics.OffersAnalyticsService
import dosh.core.Location
import dosh.core.arch.redux.translator.FeedTranslator
import dosh.core.arch.redux.translator.OffersTranslator
import dosh.core.arch.utils.IGlobalPreferences
import dosh.core.deeplink.DeepLinkAction
import dosh.core.extensions.update
import dosh.core.model.OffersMapMarkerData
import dosh.core.redux.action.OffersActions
import dosh.core.redux.action.OffersLocationSearchAction
import dosh.core.redux.appstate.BaseAppState
import dosh.core.redux.appstate.offers.OffersAppState
import javax.inject.Inject
import org.rekotlin.StoreSubscriber
import org.rekotlin.StoreType
import rx.Scheduler
import rx.Single

open class OffersViewModel @Inject constructor(
        val store: StoreType<out BaseAppState>,
        application: Application,
        val globalPreferences: IGlobalPreferences,
        private val caeImpressionTracker: CAEImpressionsTracker,
        private val offersAnalyticsService: OffersAnalyticsService,
        private val offersViewModelUtil: OffersViewModelUtil?,
        private val offersTranslator: OffersTranslator,
        private val feedTranslator: FeedTranslator,
        private val computationScheduler: Scheduler
) : AndroidViewModel(application), StoreSubscriber<BaseAppState> {

    /**
     * Set only by requestMapOffers when no search location exists yet. newState clears it as soon
     * as a location resolves, so the deferred search is dispatched once.
     */
    private var waitingForLocationUpdateToTriggerSearch: Boolean = false
    /**
     * Must be set before searching. While it is null, getSearchLocation returns null and
     * onSearchClicked dispatches nothing.
     */
    var feedActionDeepLink: DeepLinkAction.FeedNavigation? = null
    val titleLiveData = MutableLiveData<String>()
    /**
     * Markers and the search error come from the same state, so observers receive them together in
     * one update.
     */
    val venuesLiveData = MutableLiveData<Pair<List<OffersMapMarkerData>?, Throwable?>>()
    val hasOffers = MutableLiveData<Boolean>()
    val nearbyLocationLiveData = MutableLiveData<Location>()
    val mapLocationsLoading = MutableLiveData<Boolean>()
    val navigationLiveData = MutableLiveData<NavigateTo>()

    init {
        store.subscribe(this)
    }

    override fun newState(state: BaseAppState) {

        // Reads store.state rather than the state argument. The deferred-search check runs only
        // when the offers state can be translated.
        offersTranslator.getOffersAppState(store.state)?.let { offersAppState ->
            updateLiveData(offersAppState)
            if (waitingForLocationUpdateToTriggerSearch) {
                getSearchLocation()?.let { searchLocation ->
                    waitingForLocationUpdateToTriggerSearch = false
                    onSearchClicked(searchLocation)
                }
            }
        }
    }

    /**
     * A null venues list leaves the previous markers and hasOffers untouched. An empty list
     * publishes hasOffers false with empty markers. The title falls back to R.string.dosh_map when
     * the state has no mapTitle.
     */
    private fun updateLiveData(offersAppState: OffersAppState) {
        val mapTitle = offersAppState.locationSearchAppState.mapTitle
        if (mapTitle != null) {
            titleLiveData.update(mapTitle)
        } else {
            titleLiveData.update(getApplication<Application>().getString(R.string.dosh_map))
        }

        offersAppState.locationSearchAppState.venues?.let { venues ->
            hasOffers.value = venues.isNotEmpty()
            venuesLiveData.update(Pair(OfferMapper.mapVenuesToOfferMapMarker(venues),
                    offersAppState.locationSearchAppState.error))
        }

        mapLocationsLoading.update(offersAppState.locationSearchAppState.loading)
    }

    override fun onCleared() {
        super.onCleared()
        // MapExited is dispatched before unsubscribing, while this subscriber is still registered.
        onMapExited()
        store.unsubscribe(this)
    }

    fun onMapOpened() {
        // Resets the viewed-offer tracking so each map opening counts views afresh.
        offersAnalyticsService.clearMapOffersViewed()
        feedActionDeepLink?.let { action ->
            store.dispatch(OffersLocationSearchAction.ResetError(action))
        }
        offersViewModelUtil?.offersMapOpened()
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun onMapExited() {
        store.dispatch(OffersActions.MapExited)
    }

    /**
     * Searches only when no venues have been loaded. Without a location it arms the deferred
     * search instead. The current state is republished in every case.
     */
    fun requestMapOffers() {
        offersTranslator.getOffersAppState(store.state)?.let { offersAppState ->
            if (offersAppState.locationSearchAppState.venues == null) {
                getSearchLocation()?.let { userLocation ->
                    onSearchClicked(userLocation)
                } ?: run {
                    waitingForLocationUpdateToTriggerSearch = true
                }
            }
            updateLiveData(offersAppState)
        }

    }

    /**
     * A missing cashBack is reported with amount 0f and an empty type.
     */
    fun onOffersViewed(offers: List<OfferClusterItem>) {
        offers.forEach {
            offersAnalyticsService.onMapOfferViewed(it.offer.name,
                    it.offer.brandOfferNearbyDetails.cashBack?.analyticAmount
                            ?: 0f,
                    it.offer.brandOfferNearbyDetails.id,
                    it.offer.brandOfferNearbyDetails.cashBack?.analyticType
                            ?: "")
        }

    }

    /**
     * Chooses between the deep link's feed-entry search location and the user's last known
     * location. If the two are within 30 km, the user location wins, so a point 10 km away yields
     * the user location and one 50 km away yields the search location. If only one is known, that
     * one is returned. If neither is known, or there is no deep link, the result is null.
     */
    fun getSearchLocation(): Location? {
        feedActionDeepLink?.let { deepLink ->
            val feedEntry = feedTranslator.getFeedEntryByAction(store.state, deepLink)
            val searchLocation = feedEntry?.searchAppState?.searchLocation
            return offersTranslator.getUsersLastKnowLocation(store.state).let { usersLastKnownLocation ->
                (searchLocation?.let { location ->
                    usersLastKnownLocation?.let { lastLocation ->
                        val distance = SphericalUtil.computeDistanceBetween(LatLng(location.lat, location.lon),
                                LatLng(lastLocation.lat, lastLocation.lon))
                        if (distance < MIN_OFFSET_FOR_LOCATION_METERS) {
                            lastLocation // if distance is less, we should use user location
                        } else location
                    } ?: location
                } ?: usersLastKnownLocation)
            }
        }
        return null
    }

    /**
     * Shows the user marker only when the chosen search location compares equal, via ==, to the
     * last known user location.
     */
    fun getUserMarkerAlpha(): Float {
        return if (getSearchLocation() == offersTranslator.getUsersLastKnowLocation(store.state)) 1f else 0f
    }

    fun centerMapByLocationAndOffers(location: Location) {
        onSearchClicked(location)
    }

    /**
     * An empty search term is sent as null. Categories come from the current location-search
     * state.
     */
    fun onSearchClicked(location: Location) {
        feedActionDeepLink?.let { action ->
            val searchTerm = feedTranslator.getFeedEntryByAction(store.state, action)?.searchAppState?.searchTerm
            val categories = feedTranslator.getOffersLocationSearchAppState(store.state)?.categories
            val safeSearchTerm = if (searchTerm.isNullOrEmpty()) null else searchTerm
            store.dispatch(OffersActions.MapVenues(safeSearchTerm, categories, location))
        }
    }

    fun onMarkerClicked(location: Location, venue: OffersMapMarkerData) {
        offersAnalyticsService.onMapVenueMarkedClicked(location, venue)
        // An unknown authentication status is treated the same as unauthenticated.
        val authedState = offersTranslator.getNullableAuthenticationStatus(store.state)?.let {
            if (it) AuthedState.AUTHED else AuthedState.UNAUTHED
        } ?: AuthedState.UNAUTHED
        navigationLiveData.update(NavigateTo(location, venue, authedState))
    }

    /**
     * Filtering runs on computationScheduler when subscribed. Null bounds return an empty list at
     * once, and null markerItems produce an empty list.
     */
    fun getVisibleMarkers(projectionBounds: LatLngBounds?, markerItems: List<OfferClusterItem>?): Single<List<OfferClusterItem>> {
        projectionBounds?.let {
            return Single
                    .create<List<OfferClusterItem>> {
                        val visibleList = ArrayList<OfferClusterItem>()

                        markerItems?.forEach { cluster ->
                            if (projectionBounds.contains(cluster.position)) {
                                visibleList.add(cluster)
                            }
                        }

                        it.onSuccess(visibleList)
                    }
                    .subscribeOn(computationScheduler)
        } ?: run {
            return Single.just(emptyList())
        }
    }

    /**
     * LiveData hands its last value to new observers. Resetting it to null stops a handled
     * navigation from firing again. The value setter must be called on the main thread.
     */
    fun navigationHandled() {
        navigationLiveData.value = null
    }

    data class NavigateTo(val location: Location, val venue: OffersMapMarkerData, val authedState: AuthedState)

    enum class AuthedState {
        UNAUTHED, AUTHED
    }

    companion object {
        /**
         * Distance in meters, 30 km, below which getSearchLocation prefers the user's own
         * location.
         */
        private const val MIN_OFFSET_FOR_LOCATION_METERS = 30000
    }
}

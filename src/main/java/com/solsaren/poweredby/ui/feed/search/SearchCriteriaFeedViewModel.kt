/*
 * Backs a search screen with a text field and a location field. It keeps the typed criteria and
 * derives button visibility, the location hint and the location suggestion list from them and from
 * the redux store's state. Assigning feedActionDeepLink loads the stored feed entry's search into
 * both fields. The location setter then dispatches a location search, and each store update
 * through newState rebuilds the hint and the suggestions. submit turns the criteria into a
 * FeedAction.Search or a FeedAction.ClearSearch. The store subscription starts in init and ends in
 * onCleared.
 */
package com.solsaren.poweredby.ui.feed.search

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.feed.search.locationitems.LocationItemWrapper
import dosh.cae.analytics.OffersAnalyticsService
import dosh.core.arch.redux.translator.FeedTranslator
import dosh.core.arch.redux.translator.OffersTranslator
import dosh.core.arch.utils.LocationUtils
import dosh.core.deeplink.DeepLinkAction
import dosh.core.extensions.update
import dosh.core.model.SearchLocation
import dosh.core.redux.action.FeedAction
import dosh.core.redux.action.OffersLocationSearchAction
import dosh.core.redux.appstate.BaseAppState
import dosh.core.redux.appstate.FeedEntry
import org.rekotlin.StoreSubscriber
import org.rekotlin.StoreType

class SearchCriteriaFeedViewModel(
    application: Application,
    private val store: StoreType<out BaseAppState>,
    private val offersTranslator: OffersTranslator,
    private val locationUtils: LocationUtils,
    private val feedTranslator: FeedTranslator,
    private val offersAnalyticsService: OffersAnalyticsService
) : AndroidViewModel(application), StoreSubscriber<BaseAppState> {

    /**
     * Set once in init from canRequestLocationPermissions; nothing else in this class changes it.
     */
    val submitSearchFromTextCriteriaFieldLiveData = MutableLiveData(false)
    val searchButtonVisibilityLiveData = MutableLiveData(false)
    val clearTextCriteriaFieldVisibilityLiveData = MutableLiveData(false)
    val clearLocationCriteriaFieldVisibilityLiveData = MutableLiveData(false)
    /**
     * Stays empty until updateLocationFieldHintText first runs, from newState or from a focus
     * change.
     */
    val locationFieldHintText = MutableLiveData("")
    /**
     * Rebuilt only by updateLocations; holds at most one item unless location search results are
     * shown.
     */
    val locationItemWrappersLiveData = MutableLiveData<List<LocationItemWrapper>>(listOf())

    private fun getUsersLastKnownLocation() =
        offersTranslator.getUsersLastKnowLocation(store.state)

    private fun getUserLastKnownAddress() =
        offersTranslator.getUsersLastKnowAddress(store.state)

    /**
     * Assigned from outside and read only by submit, where its subtype decides which search is
     * built.
     */
    var selectedLocationResult: LocationItemWrapper.Result? = null
    var textCriteria: String = ""
        set(textCriteria) {
            field = textCriteria
            // Every assignment runs this, even with an unchanged value, so the clear button and
            // search button always match the current text.
            clearTextCriteriaFieldVisibilityLiveData.update(field.isNotEmpty())
            onCriteriaChanged()
        }
    var locationCriteria: String = ""
        set(locationCriteria) {
            field = locationCriteria
            clearLocationCriteriaFieldVisibilityLiveData.update(field.isNotEmpty())
            onCriteriaChanged()

            // Dispatch a new location search. Make sure Navigation exists
            feedActionDeepLink?.let { deepLinkAction: DeepLinkAction.FeedNavigation ->
                store.dispatch(
                    OffersLocationSearchAction.SearchLocationAction(
                        deepLinkAction,
                        locationCriteria
                    )
                )
            }
        }
    var locationFieldFocused = false
        set(locationFieldFocused) {
            // The hint and the suggestion list both depend on focus: unfocused means the
            // user-location hint may show and the list is emptied.
            field = locationFieldFocused
            updateLocationFieldHintText()
            updateLocations()
        }
    var feedActionDeepLink: DeepLinkAction.FeedNavigation? = null
        set(deepLinkAction: DeepLinkAction.FeedNavigation?) {
            // The field is stored before the criteria below are assigned, so the locationCriteria
            // setter already sees a non-null link and dispatches its location search.
            field = deepLinkAction

            deepLinkAction?.let { safeDeepLinkAction: DeepLinkAction.FeedNavigation ->
                val searchFeedEntry: FeedEntry? = feedTranslator.getFeedEntryByAction(
                    store.state,
                    safeDeepLinkAction
                )
                searchFeedEntry?.let { safeSearchFeedEntry: FeedEntry ->
                    textCriteria = safeSearchFeedEntry.searchTermToDisplay ?: ""
                    locationCriteria = safeSearchFeedEntry.searchLocationToDisplay ?: ""
                }
            }
        }

    init {
        submitSearchFromTextCriteriaFieldLiveData.update(locationUtils.canRequestLocationPermissions())
        // The store is typed with an out-projection, so it has to be cast to subscribe this view model
        @Suppress("UNCHECKED_CAST")
        val subscribableStore = store as StoreType<BaseAppState>
        subscribableStore.subscribe(this)
    }

    override fun onCleared() {
        @Suppress("UNCHECKED_CAST")
        val subscribableStore = store as StoreType<BaseAppState>
        subscribableStore.unsubscribe(this)
        // Unsubscribing here stops newState from touching LiveData after the view model is
        // cleared.
        super.onCleared()
    }

    /**
     * Only the hint and suggestions are refreshed from the store; the typed criteria are left as
     * they are.
     */
    override fun newState(state: BaseAppState) {
        updateLocationFieldHintText()
        updateLocations()
    }

    /**
     * Picks the location in this order: current location (only with non-empty text), a picked
     * search result, the first result in the store, then no location. For example, text "pizza"
     * with nothing picked and no stored results gives Search("pizza", null, null, link). It
     * returns true when an action was built, even if it matched the stored search and was not
     * dispatched, or when both text and selection are empty.
     */
    fun submit(): Boolean {
        // Create FeedAction
        var feedAction: FeedAction.Search? = null
        val currentLocationSelected =
            (selectedLocationResult as? LocationItemWrapper.Result.CurrentLocation)
        val locationSearchResultSelected =
            (selectedLocationResult as? LocationItemWrapper.Result.SearchResult)
        // Read before the branches so it can stand in when the user picked nothing.
        val topLocationSearchResult: SearchLocation? =
            offersTranslator.getOffersAppState(store.state)?.locationSearchAppState?.locations?.firstOrNull()
        feedActionDeepLink?.let { safeFeedActionDeepLink ->
            if (currentLocationSelected?.location != null && textCriteria.isNotEmpty()) {
                feedAction =
                    FeedAction.Search(textCriteria, currentLocationSelected.location, null, safeFeedActionDeepLink)
            } else if (locationSearchResultSelected != null) {
                feedAction = FeedAction.Search(
                    textCriteria,
                    locationSearchResultSelected.location.location,
                    locationSearchResultSelected.location,
                    safeFeedActionDeepLink
                )
            } else if (topLocationSearchResult != null) {
                feedAction = FeedAction.Search(textCriteria, topLocationSearchResult.location, topLocationSearchResult, safeFeedActionDeepLink)
            } else if (textCriteria.isNotEmpty()) {
                feedAction = FeedAction.Search(textCriteria, null, null, safeFeedActionDeepLink)
            }
        }

        // Send off action and return true if successful
        return if (feedAction != null) {
            // An action equal to the stored search is not dispatched, so repeated submits do not
            // send analytics or dispatch again.
            if (searchCriteriaChanged(feedAction!!)) {
                if (textCriteria.isNotEmpty()) {
                    // Analytics get the toString form of the location values, or empty strings
                    // when there is no location.
                    val locationToDisplay: String = feedAction?.location?.toString() ?: ""
                    val locationNormalized: String = feedAction?.locationNormalized?.toString() ?: ""
                    offersAnalyticsService.didSearchOffers(
                        textCriteria,
                        locationToDisplay,
                        locationNormalized
                    )
                }
                // Sent separately, whenever the location field has text, even if the text field is
                // empty.
                if (locationCriteria.isNotEmpty()) {
                    offersAnalyticsService.didSearchForOfferLocation()
                }
                store.dispatch(feedAction!!)
            }
            true
        } else if (textCriteria.isEmpty() && selectedLocationResult == null) {
            if (searchCriteriaExists() && feedActionDeepLink != null) {
                store.dispatch(FeedAction.ClearSearch(feedActionDeepLink!!))
            }
            true
        } else {
            // Reached when there is text or a selection but no action was built, for example when
            // feedActionDeepLink is null.
            false
        }
    }

    /**
     * Return true if new Search Action doesn't match the current one
     */
    private fun searchCriteriaChanged(newAction: FeedAction.Search): Boolean {
        // Stays false with no deep link; becomes true when a link exists but no stored entry is
        // found.
        var searchCriteriaChanged = false
        feedActionDeepLink?.let { safeFeedActionDeepLink ->
            searchCriteriaChanged = true
            val oldFeedEntry: FeedEntry? = feedTranslator.getFeedEntryByAction(
                store.state,
                safeFeedActionDeepLink
            )
            oldFeedEntry?.let { safeOldFeedEntry: FeedEntry ->
                val oldAction = FeedAction.Search(
                    safeOldFeedEntry.searchAppState.searchTerm ?: "",
                    safeOldFeedEntry.searchAppState.searchLocation,
                    safeOldFeedEntry.searchAppState.locationNormalized,
                    safeFeedActionDeepLink
                )
                searchCriteriaChanged = newAction != oldAction
            }
        }
        return searchCriteriaChanged
    }

    /**
     * Return true if you have searched for something
     */
    private fun searchCriteriaExists(): Boolean {
        // Falls through to true when there is no deep link or no stored entry, so an unknown state
        // counts as having a search.
        feedActionDeepLink?.let { safeFeedActionDeepLink ->
            val oldFeedEntry: FeedEntry? = feedTranslator.getFeedEntryByAction(
                store.state,
                safeFeedActionDeepLink
            )
            oldFeedEntry?.let { safeOldFeedEntry: FeedEntry ->
                return safeOldFeedEntry.searchAppState.searchTerm.isNullOrEmpty().not() || safeOldFeedEntry.searchAppState.searchLocation != null
            }
        }
        return true
    }

    private fun updateLocationFieldHintText() {
        // The user's city and state are shown only when the field is unfocused, permissions can be
        // requested and are granted, and location settings are on.
        val isSearchingUsersLocation =
            locationFieldFocused.not() && locationUtils.canRequestLocationPermissions() && locationUtils.locationPermissionGranted() && locationUtils.locationSettingsAreEnabled()
        // The address is read twice; both city and state must be non-null, or the generic hint is
        // used.
        val city = getUserLastKnownAddress()?.city
        val state = getUserLastKnownAddress()?.state
        locationFieldHintText.update(
            if (isSearchingUsersLocation && city != null && state != null) getApplication<Application>().getString(
                R.string.dosh_search_user_location_field_hint,
                city,
                state
            )
            else getApplication<Application>().getString(R.string.dosh_search_location_field_hint)
        )
    }

    private fun updateLocations() {
        val locationResults: List<SearchLocation>? =
            offersTranslator.getOffersAppState(store.state)?.locationSearchAppState?.locations

        // The checks run in priority order: unfocused, then loading, then typed results, then
        // permission and settings prompts, and finally the current location.
        if (!locationFieldFocused) {
            locationItemWrappersLiveData.update(emptyList())
        } else if (offersTranslator.getOffersAppState(store.state)?.locationSearchAppState?.loading == true) {
            locationItemWrappersLiveData.update(
                listOf(LocationItemWrapper.SearchingLocations)
            )
        } else if (locationCriteria.isNotEmpty() && !locationResults.isNullOrEmpty()) {
            locationItemWrappersLiveData.update(
                locationResults.map {
                    LocationItemWrapper.Result.SearchResult(it)
                }
            )
        } else if (!locationUtils.canRequestLocationPermissions()) {
            locationItemWrappersLiveData.update(emptyList())
        } else if (!locationUtils.locationPermissionGranted()) {
            locationItemWrappersLiveData.update(
                listOf(LocationItemWrapper.AskLocationPermission)
            )
        } else if (!locationUtils.locationSettingsAreEnabled()) {
            locationItemWrappersLiveData.update(
                listOf(LocationItemWrapper.AskLocationSettings)
            )
        } else {
            // All checks passed, so the single item is the user's last known location and address
            // from the store.
            locationItemWrappersLiveData.update(
                listOf(
                    LocationItemWrapper.Result.CurrentLocation(
                        getUsersLastKnownLocation(),
                        getUserLastKnownAddress()
                    )
                )
            )
        }
    }

    private fun onCriteriaChanged() {
        // Shown when either field has text; updated by both criteria setters.
        searchButtonVisibilityLiveData.update(textCriteria.isNotEmpty() || locationCriteria.isNotEmpty())
    }
}

/*
 * Builds the offers map screen in code: a vertical layout with a navigation bar above a map
 * container. onViewCreated points an OffersGoogleMapFragment child and the screen's
 * OffersViewModel at the same feed deep link. The view model's title goes to the bar, and its
 * venues become the map's marker data. Marker taps go back to the view model, which answers with a
 * navigation value that shows an OfferSelectionFragment. At the end, callbacks and then the search
 * location are set on the map before init is called, and the offers are requested last.
 */
package com.solsaren.poweredby.ui.offers.map

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.common.NavigationBarLayout
import com.solsaren.poweredby.ui.offers.OffersGoogleMapFragment
import com.solsaren.poweredby.ui.offers.OffersViewModel
import com.solsaren.poweredby.ui.offers.selection.OfferSelectionFragment
import com.solsaren.poweredby.ui.tracking.ImpressionTrackerManagerFactory
import dosh.cae.analytics.StateAnalyticsService
import dosh.core.Location
import dosh.core.arch.utils.LocationUtils
import dosh.core.deeplink.DeepLinkAction
import dosh.core.model.OffersMapMarkerData
import org.greenrobot.eventbus.EventBus

/**
 * The offers map screen: a navigation bar over the Google map of the offers of one feed (the main
 * feed when the navigation brings no feed).
 */
open class OffersMapFragment(
    @Suppress("UNUSED_PARAMETER") stateAnalyticsService: StateAnalyticsService,
    @Suppress("UNUSED_PARAMETER") eventBus: EventBus,
    @Suppress("UNUSED_PARAMETER") locationUtils: LocationUtils,
    private val viewModelFactory: ViewModelProvider.Factory,
    @Suppress("UNUSED_PARAMETER") impressionTrackerManagerFactory: ImpressionTrackerManagerFactory
) : Fragment() {

    /**
     * Generated once per fragment instance; the child map is placed into this container by the
     * replace below.
     */
    private val mapContainerId = View.generateViewId()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(inflater.context).apply {
            orientation = LinearLayout.VERTICAL
            addView(NavigationBarLayout(context).apply { id = R.id.navBarLayout })
            // A height of 0 with weight 1 lets the map take all the height left under the
            // navigation bar.
            addView(FrameLayout(context).apply { id = mapContainerId }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val navBar = view.findViewById<NavigationBarLayout>(R.id.navBarLayout)
        // The bar's left container works as back.
        navBar?.setLeftContainerClickListener { activity?.onBackPressed() }
        // The navigation argument is read only when the bundle has that key; no arguments, or no
        // key, gives MAIN_FEED.
        val feed = arguments?.takeIf { it.containsKey("feedNavigationDeepLink") }
            ?.let { OffersMapFragmentArgs.fromBundle(it).feedNavigationDeepLink }
            ?: DeepLinkAction.FeedNavigation.MAIN_FEED
        val map = OffersGoogleMapFragment(viewModelFactory).apply { feedActionDeepLink = feed }
        // The commit is asynchronous, so the map is attached to the container after this method
        // returns.
        childFragmentManager.beginTransaction().replace(mapContainerId, map).commit()
        // The screen's view model fetches the venues near the search location; the map draws them.
        val viewModel = ViewModelProvider(this, viewModelFactory).get(OffersViewModel::class.java).apply { feedActionDeepLink = feed }
        viewModel.titleLiveData.observe(viewLifecycleOwner) { navBar?.setTitle(it) }
        // Only the venues part of the pair is used; a null list leaves the current markers in
        // place.
        viewModel.venuesLiveData.observe(viewLifecycleOwner) { (venues, _) -> venues?.let { map.mapMarkerData = it } }
        // A tapped venue opens the selection of its offers.
        viewModel.navigationLiveData.observe(viewLifecycleOwner) { navigateTo ->
            navigateTo ?: return@observe
            OfferSelectionFragment(viewModelFactory)
                .apply { arguments = OfferSelectionFragment.buildArguments(arrayListOf(navigateTo.venue), arrayListOf(navigateTo.location)) }
                .show(childFragmentManager, OfferSelectionFragment.TAG)
            // Tells the view model this navigation was acted on; null values reaching this
            // observer are ignored above.
            viewModel.navigationHandled()
        }
        // Only marker clicks are forwarded; camera movement is ignored.
        map.callbacks.add(object : OffersGoogleMapFragment.Callback {
            override fun onMarkerClicked(location: Location, venue: OffersMapMarkerData) = viewModel.onMarkerClicked(location, venue)
            override fun onCameraMoved() = Unit
            override fun onCameraStopped() = Unit
        })
        map.location = viewModel.getSearchLocation()
        map.init {}
        viewModel.onMapOpened()
        viewModel.requestMapOffers()
    }
}

/*
 * Shows offer venues as clustered map markers plus a separate user-location marker, and reports
 * marker taps and camera movement to the registered callbacks. Setup starts at init, which
 * requests the map asynchronously; the googleMap setter then wires the cluster manager, renderer,
 * listeners and padding, and applies any markers, user marker and pending onGoogleMapReady action
 * already queued. After that, assigning mapMarkerData or location rebuilds the markers and moves
 * the camera. Marker views add themselves to the cluster manager through imageReadyCallback once
 * their image is ready, and reclustering is debounced on a main-thread handler.
 */
package com.solsaren.poweredby.ui.offers

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.ViewTreeObserver
import androidx.lifecycle.ViewModelProvider
import com.solsaren.poweredby.location.model.LocationMapper
import com.solsaren.poweredby.ui.common.brandmap.BrandMarkerGenerator
import com.solsaren.poweredby.ui.common.extensions.getDp
import com.solsaren.poweredby.ui.offers.selection.OfferSelectionFragment
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import dosh.core.Location
import dosh.core.deeplink.DeepLinkAction
import dosh.core.model.OffersMapMarkerData
import rx.Single

@SuppressWarnings("TooManyFunctions")
class OffersGoogleMapFragment(private val viewModelFactory: ViewModelProvider.Factory? = null) : SupportMapFragment() {

    /**
     * Created on first access, which is usually updateUserMarker; both viewModelFactory and
     * feedActionDeepLink must be set before then or this throws IllegalStateException.
     */
    private val viewModel: OffersViewModel by lazy {
        if (viewModelFactory != null && feedActionDeepLink != null) {
            ViewModelProvider(this, viewModelFactory).get(OffersViewModel::class.java).apply {
                feedActionDeepLink = this@OffersGoogleMapFragment.feedActionDeepLink
            }
        } else throw IllegalStateException("VM Factory and feedActionDeepLink are both required for the OffersGoogleMapFragment")
    }

    var feedActionDeepLink: DeepLinkAction.FeedNavigation? = null

    var mapPadding: IntArray? = null
    val callbacks = mutableListOf<Callback>()

    var userMarker: Marker? = null
    /**
     * The setter calls updateUserMarker straight away, so setting this to true before
     * feedActionDeepLink is assigned throws from the lazy viewModel.
     */
    var showUserLocation = true
        set(value) {
            field = value
            updateUserMarker()
        }

    interface Callback {
        fun onMarkerClicked(location: Location, venue: OffersMapMarkerData)
        fun onCameraMoved()
        fun onCameraStopped()
    }

    private lateinit var markerGenerator: BrandMarkerGenerator

    // Invoked once the map is available; cleared after it has run
    var onGoogleMapReady: ((GoogleMap) -> Unit)? = null
        set(value) {
            field = value
            // If the map already exists the action runs now and is dropped; otherwise it is kept
            // until the googleMap setter invokes and clears it.
            value?.let { googleMap?.run { value(this); field = null } }
        }

    private val imageReadyCallback = object : OffersMapMarkerView.ImageReadyCallback {
        override fun attachOfferMarkerToMap(
            offersMapMarkerData: OffersMapMarkerData?,
            userLocation: Location?,
            markerView: OffersMapMarkerView
        ) {
            offersMapMarkerData?.location?.let { location ->
                val coordinates = LatLng(location.lat, location.lon)
                // Each marker view reaches the cluster manager only through this callback, so a
                // venue whose location is null is never placed on the map.
                clusterManager?.addItem(OfferClusterItem(coordinates, "", offersMapMarkerData, markerView))

                // Debounce: every new item cancels the pending cluster() and schedules another one
                // 100 ms later, so five items arriving 20 ms apart cause a single recluster 100 ms
                // after the last one.
                clusterHandler.removeCallbacksAndMessages(null)
                clusterHandler.postDelayed({ clusterManager?.cluster() }, 100)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        markerGenerator = BrandMarkerGenerator(requireContext(), 16)
    }

    var clusterManager: ClusterManager<OfferClusterItem>? = null
        private set

    private val clusterHandler: Handler = Handler(Looper.getMainLooper())

    override fun onPause() {
        super.onPause()
        clusterHandler.removeCallbacksAndMessages(null) // Cancel any pending clustering jobs
    }

    var googleMap: GoogleMap? = null
        private set(value) {
            field = value
            // Returns early if the map is null or the fragment has no activity, in which case none
            // of the wiring below happens.
            val map = field ?: return
            val context = activity ?: return
            if (clusterManager == null) // Create the cluster manager only once.
                clusterManager = ClusterManager<OfferClusterItem>(context, map)
            val clusterManager = clusterManager!!
            // The renderer is replaced on every assignment, while the cluster manager and its
            // items are kept.
            clusterManager.renderer = OfferClusterRenderer(context, map, clusterManager)

            map.uiSettings.isMapToolbarEnabled = false
            // Routing marker taps through the cluster manager is what lets the item and cluster
            // click listeners below fire.
            map.setOnMarkerClickListener(clusterManager)
            map.setOnCameraIdleListener {
                clusterManager.onCameraIdle()
                callbacks.forEach { it.onCameraStopped() }
                // Every time the camera stops, scannedLocation is updated to the camera's target.
                map.cameraPosition?.target?.let { scannedLocation = Location(it.latitude, it.longitude) }
            }
            map.setOnCameraMoveStartedListener {
                when (it) {
                    // Only user gestures notify callbacks; the camera moves made by zoom and
                    // zoomToBounds do not.
                    GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE -> callbacks.forEach { callback -> callback.onCameraMoved() }
                }
            }

            // The four values are passed to setPadding as left, top, right, bottom, so mapPadding
            // needs at least four entries and must be set before init for it to apply here.
            mapPadding?.let { map.setPadding(it[0], it[1], it[2], it[3]) }

            clusterManager.setOnClusterItemClickListener { item: OfferClusterItem ->
                val clickLocation = Location(item.getLocation().lat, item.getLocation().lon)
                callbacks.forEach { callback -> callback.onMarkerClicked(clickLocation, item.offer) }
                // Returning true consumes the tap, so the map's default marker handling does not
                // run.
                true
            }

            clusterManager.setOnClusterClickListener { cluster: Cluster<OfferClusterItem> ->
                val builder = LatLngBounds.builder()
                val venues = mutableListOf<OffersMapMarkerData>()
                val locations: MutableList<Location> = ArrayList()
                for (item: OfferClusterItem in cluster.items) {
                    builder.include(item.position)
                    venues.add(item.offer)
                    locations.add(LocationMapper.locationFrom(item.position))
                }
                val bounds = builder.build()

                // A zero latitude and longitude span means zooming cannot spread these items apart,
                // so the venues are listed in a selection dialog instead.
                if (bounds.northeast.latitude == bounds.southwest.latitude &&
                    bounds.northeast.longitude == bounds.southwest.longitude
                ) {
                    val arguments = OfferSelectionFragment.buildArguments(ArrayList(venues), ArrayList(locations))
                    // Without a factory, tapping a cluster whose items share one point does
                    // nothing.
                    viewModelFactory?.let { factory ->
                        val dialog = OfferSelectionFragment(factory)
                        dialog.arguments = arguments
                        activity?.let { dialog.show(it.supportFragmentManager, OfferSelectionFragment.TAG) }
                    }
                } else {
                    zoomToBounds(bounds)
                }
                true
            }

            // Markers assigned before the map was ready are drawn and framed now.
            if (mapMarkerData.isNotEmpty()) {
                updateMarkers()
                zoomToBounds()
            }

            updateUserMarker()
            onGoogleMapReady?.invoke(map)
            onGoogleMapReady = null
        }

    /**
     * The callback runs only after the googleMap setter has finished all of the wiring above.
     */
    fun init(callback: () -> Unit) {
        getMapAsync { map ->
            googleMap = map
            callback()
        }
    }

    var mapMarkerData: List<OffersMapMarkerData> = emptyList()
        set(value) {
            // Assigning an equal list neither rebuilds the markers nor moves the camera.
            if (field == value) return
            field = value
            updateMarkers()
            zoomToBounds()
        }

    var scannedLocation: Location? = null
    var location: Location? = null
        set(value) {
            when {
                field != null && value != null -> {
                    // Locations are compared by their toString output. Example: going from no
                    // location to a first location while no markers exist zooms to that location
                    // at DEFAULT_ZOOM; assigning null only stores it.
                    if (field.toString() != value.toString()) {
                        // Assigning an empty list clears the clustered markers, and its
                        // zoomToBounds has no points, so the camera is left alone.
                        mapMarkerData = emptyList() // clear if new location is different
                        zoom(value) // start by zooming to the actual location, waiting for markers to load
                    } else {
                        if (mapMarkerData.isNotEmpty()) zoomToBounds()
                    }
                }
                field == null && value != null -> when {
                    mapMarkerData.isNotEmpty() -> zoomToBounds()
                    else -> zoom(value)
                }
            }
            field = value
        }

    private fun updateMarkers() {
        val context = context ?: return
        val clusterManager = clusterManager ?: return
        // Items are cleared and reclustered so the old drawn markers disappear before the new
        // views report back asynchronously.
        clusterManager.clearItems()
        clusterManager.cluster()
        (clusterManager.renderer as? OfferClusterRenderer)?.clearMarkerItems()
        // The z-index increases with list order, so with three venues the views get 0, 1 and 2 and
        // the location view gets 3, drawing it above them.
        var zIndex = 0f
        mapMarkerData.forEach { venue ->
            val mapMarkerView = OffersMapMarkerView(context, zIndex++)
            mapMarkerView.bindTo(venue, imageReadyCallback)
        }

        val mapMarkerView = OffersMapMarkerView(context, zIndex++)
        mapMarkerView.bindTo(location, imageReadyCallback)
    }

    private fun updateUserMarker() {
        // The old marker is always removed first, so refreshing never stacks duplicates, and
        // turning the flag off simply removes it.
        userMarker?.remove()
        if (showUserLocation) {
            viewModel.getSearchLocation()?.let { searchLocation ->
                val markerOptions = MarkerOptions()
                    .icon(markerGenerator.createCurrentLocationMarker())
                    .position(LatLng(searchLocation.lat, searchLocation.lon))
                // This stays null until the map is ready; the googleMap setter calls this method
                // again at that point.
                userMarker = googleMap?.addMarker(markerOptions)
                userMarker?.alpha = viewModel.getUserMarkerAlpha()
            }
        }
    }

    /**
     * Jumps the camera without animation.
     */
    private fun zoom(location: Location?) {
        location?.let {
            googleMap?.moveCamera(
                CameraUpdateFactory.newLatLngZoom(
                    LatLng(it.lat, it.lon),
                    DEFAULT_ZOOM
                )
            )
        }
    }

    private fun zoomToBounds(bounds: LatLngBounds) {
        // The padding is given in dp and converted to pixels by getDp.
        googleMap?.animateCamera(
            CameraUpdateFactory.newLatLngBounds(
                bounds,
                getDp(ZOOM_PADDING_DP)
            )
        )
    }

    private fun zoomToBounds() {
        val points = mapMarkerData.map {
            LatLng(it.location.lat, it.location.lon)
        }.toMutableList()

        when {
            // A single point would give a zero-span bounds, so it is centred at DEFAULT_ZOOM
            // instead; an empty list leaves the camera alone.
            points.size == 1 -> googleMap?.animateCamera(
                CameraUpdateFactory.newLatLngZoom(
                    points.first(),
                    DEFAULT_ZOOM
                )
            )
            points.size > 1 -> {
                val builder = LatLngBounds.builder()
                points.forEach { builder.include(it) }

                // If the fragment has no view yet, no zoom happens.
                view?.let { view ->
                    if (view.width == 0 || view.height == 0) {
                        // Wait until the view has been measured before zooming
                        view.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                            override fun onPreDraw(): Boolean {
                                // The listener is removed before doing anything, so it runs only
                                // once.
                                view.viewTreeObserver.removeOnPreDrawListener(this)

                                val width = view.width
                                val height = view.height

                                // If the view is still unmeasured on this pass, the zoom is
                                // skipped and not retried.
                                if (width > 0 && height > 0) {
                                    val bounds = builder.build()
                                    zoomToBounds(bounds)
                                }
                                // Returning true lets the current draw pass continue.
                                return true
                            }
                        })
                    } else {
                        val bounds = builder.build()
                        zoomToBounds(bounds)
                    }
                }
            }
        }
    }

    fun getVisibleMarkers(): Single<List<OfferClusterItem>>? {
        val renderer = clusterManager?.renderer as? OfferClusterRenderer
        val bounds = googleMap?.projection?.visibleRegion?.latLngBounds
        // Before the map or renderer is ready, the bounds and marker items passed here are null.
        return viewModel.getVisibleMarkers(bounds, renderer?.markerItems)
    }

    private companion object {
        private const val ZOOM_PADDING_DP = 48
        private const val DEFAULT_ZOOM = 12.5f
    }
}

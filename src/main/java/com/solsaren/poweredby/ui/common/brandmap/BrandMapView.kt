/*
 * Shows a map with cluster markers and moves its camera to a given center and zoom. init starts
 * loading the map once. updateClusters stores the input and redraws, and onMapReady redraws again,
 * so whichever comes last draws with both. Each redraw replaces all markers and schedules one
 * camera move for the next pre-draw, after which onMarkersReady fires. Store icons can arrive
 * later through a callback that finds their marker in markersMap.
 */
package com.solsaren.poweredby.ui.common.brandmap

import android.view.View
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import com.solsaren.poweredby.R
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.Cluster
import com.google.android.gms.maps.MapView

private val View.mapView: MapView get() = findViewById<MapView>(R.id.mapView)

class BrandMapView : FrameLayout, OnMapReadyCallback {

    private val markerGenerator = BrandMarkerGenerator(context)
    // Maps each drawn cluster to its marker so that late store icons can be applied. It is emptied
    // at the start of each redraw.
    private val markersMap = mutableMapOf<Cluster<out BrandClusterItem>, Marker>()

    // Guards init so the map view is created and requested only once.
    private var initialized: Boolean = false
    private var map: GoogleMap? = null
    private var input: Input? = null
    var onMarkersReady: (() -> Unit)? = null

    constructor(context: Context) : super(
        context,
    ) {
        // All three constructors inflate the same layout and make the map view not clickable.
        LayoutInflater.from(getContext()).inflate(R.layout.dosh_brand_map_view, this)

        mapView.isClickable = false
    }

    constructor(context: Context, attrs: AttributeSet?) : super(
        context, attrs,
    ) {
        LayoutInflater.from(getContext()).inflate(R.layout.dosh_brand_map_view, this)

        mapView.isClickable = false
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr,
    ) {
        LayoutInflater.from(getContext())
            .inflate(R.layout.dosh_brand_map_view, this)

        mapView.isClickable = false
    }

    private fun setInput(value: Input) {
        this.input = value
        refresh()
    }

    fun init() {
        if (!initialized) {
            initialized = true

            mapView.onCreate(null)
            mapView.getMapAsync(this)
        }
    }

    // ====================================================================================================================================================
    // OnMapReadyCallback
    // ====================================================================================================================================================
    override fun onMapReady(map: GoogleMap) {
        this.map = map
        map.uiSettings.isMapToolbarEnabled = false
        refresh()
    }

    fun updateClusters(clusters: Set<Cluster<out BrandClusterItem>>, zoomLevel: Double, center: LatLng) {
        setInput(Input(clusters, zoomLevel, center))
    }

    private fun refresh() {
        input?.let { data ->
            updateMarkers(data.clusters)
            zoomToBounds(data.zoomLevel, data.center)
        }
    }

    private fun updateMarkers(clusters: Set<Cluster<out BrandClusterItem>>) {
        markersMap.clear()
        // If the map is not ready, nothing is drawn; onMapReady calls refresh again later.
        map?.let { map ->
            map.clear()
            clusters.forEach { cluster ->
                var zIndex = 1f
                // Any cluster with more than one item gets the shared cluster icon. A single store
                // gets its brand icon at a higher z-index, so it draws above cluster and location
                // markers.
                val descriptor =
                    if (cluster.items.size > 1) markerGenerator.createClusterMarker()
                    else cluster.items.firstOrNull()?.let {
                        when (it) {
                            is BrandClusterItem.Store -> {
                                zIndex = 2f
                                // The icon update applies to whatever marker markersMap holds for
                                // this cluster when the callback fires.
                                markerGenerator.createBrandMarker(it) { _, brandMarker ->
                                    markersMap[cluster]?.setIcon(brandMarker)
                                }
                            }

                            is BrandClusterItem.CurrentLocation -> {
                                markerGenerator.createCurrentLocationMarker()
                            }
                        }
                    } ?: return@forEach

                val markerOptions = MarkerOptions().icon(descriptor).zIndex(zIndex).position(cluster.position)
                map.addMarker(markerOptions)?.let {
                    markersMap[cluster] = it
                }
            }
        }
    }

    private fun zoomToBounds(zoomLevel: Double, center: LatLng) {
        // Move the camera once the view has been measured
        viewTreeObserver.addOnPreDrawListener(
            object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    // The listener is removed first so the camera moves only once per scheduled
                    // call, and returning true lets the draw go ahead.
                    viewTreeObserver.removeOnPreDrawListener(this)

                    // If the map is still null, the camera stays put, but onMarkersReady is still
                    // invoked.
                    map?.moveCamera(CameraUpdateFactory.newLatLngZoom(center, zoomLevel.toFloat()))
                    onMarkersReady?.invoke()
                    return true
                }
            })
    }

    // Holds the last requested clusters and camera, so refresh can redraw when the map becomes
    // ready.
    private data class Input(val clusters: Set<Cluster<out BrandClusterItem>>, val zoomLevel: Double, val center: LatLng)
}

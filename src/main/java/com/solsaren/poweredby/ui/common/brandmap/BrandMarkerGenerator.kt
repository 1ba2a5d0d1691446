package com.solsaren.poweredby.ui.common.brandmap

import android.content.Context
import android.util.LruCache
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import java.util.WeakHashMap

import androidx.appcompat.widget.AppCompatImageView

import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.common.logo.LogoBitmapLoader
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.maps.android.ui.IconGenerator

import dosh.core.model.Image

internal class BrandMarkerGenerator(
    context: Context,
    cacheSampleSize: Int = 8
) {

    private val iconGenerator = IconGenerator(context)
    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)
    private val bitmapLoader by lazy { LogoBitmapLoader() }
    private val descriptorSizes = WeakHashMap<BitmapDescriptor, Int>()

    // cacheSampleSize sets the size of the cache by dividing the heap size.
    //  For example, if you set the value to 16,
    //  the cache will be one-sixteenth the size of the available heap memory.
    private val cache: LruCache<String, BitmapDescriptor>

    init {
        // Get max available VM memory, exceeding this amount will throw an
        // OutOfMemory exception. Stored in kilobytes as LruCache takes an
        // int in its constructor.
        val maxMemory: Int = (Runtime.getRuntime().maxMemory() / 1024).toInt()

        // Use 1/cacheSampleSize of the available memory for this memory cache.
        val cacheSize = maxMemory / cacheSampleSize

        cache = object : LruCache<String, BitmapDescriptor>(cacheSize) {
            override fun sizeOf(key: String, value: BitmapDescriptor): Int = descriptorSizes[value] ?: 1
        }
    }

    fun createBrandMarker(store: BrandClusterItem.Store, callback: (BrandClusterItem, BitmapDescriptor) -> Unit): BitmapDescriptor {
        // The key is the item's hash as decimal digits, so it can never equal the "location" or
        // "cluster" keys. Items with equal hashes share one cached marker.
        val key = store.item.hashCode().toString()
        val bitmapDescriptor: BitmapDescriptor? = cache[key]
        if (bitmapDescriptor != null) {
            return bitmapDescriptor // return cached bitmap descriptor if already cached
        }

        val markerView = layoutInflater.inflate(R.layout.dosh_offers_map_marker, null)

        val item = store.item

        markerView.findViewById<TextView>(R.id.price).text = item.title

        // Retrieve background image asynchronously
        item.background?.let {
            val logoImageView = markerView.findViewById<AppCompatImageView>(R.id.logo)
            // Only items with a background get cached, and only after their logo loads. Items
            // without one are inflated and rendered again on every call.
            loadBackgroundImage(logoImageView, it) {
                // cache the new bitmap descriptor and post update callback
                // bitmap descriptor should never be null after
                val cachedDescriptor = cacheAndGenerateBitmapDescriptor(markerView, key)
                callback(store, cachedDescriptor)
            }
        }
        // The marker returned here has no logo yet and is not cached. The callback later delivers
        // the cached version that includes the logo.
        return createBitmapDescriptor(markerView)
    }

    fun createCurrentLocationMarker(): BitmapDescriptor {
        // cache keys for each cluster item type are maintained as static strings
        val key = "location"
        val bitmapDescriptor = cache[key]
        if (bitmapDescriptor != null) {
            return bitmapDescriptor // return cached bitmap descriptor if already cached
        }

        val markerView = layoutInflater.inflate(R.layout.dosh_brand_map_user_location, null)
        return cacheAndGenerateBitmapDescriptor(markerView, key)
    }

    fun createClusterMarker(): BitmapDescriptor {
        // cache keys for each cluster item type are maintained as static strings
        val key = "cluster"
        val bitmapDescriptor = cache[key]
        if (bitmapDescriptor != null) {
            return bitmapDescriptor // return cached bitmap descriptor if already cached
        }

        val markerView = layoutInflater.inflate(R.layout.dosh_brand_map_cluster, null)
        return cacheAndGenerateBitmapDescriptor(markerView, key)
    }

    private fun createBitmapDescriptor(view: View): BitmapDescriptor {
        // Clearing the background drops IconGenerator's default bubble, so only the inflated
        // layout is drawn.
        iconGenerator.setBackground(null)
        // The generator is shared, and each call replaces its content view, so renders must not
        // interleave.
        iconGenerator.setContentView(view)
        val icon = iconGenerator.makeIcon()
        return BitmapDescriptorFactory.fromBitmap(icon).also {
            descriptorSizes[it] = (icon.byteCount / 1024).coerceAtLeast(1)
        }
    }

    private fun cacheAndGenerateBitmapDescriptor(view: View, key: String): BitmapDescriptor {
        val bitmapDescriptor = createBitmapDescriptor(view)
        cache.put(key, bitmapDescriptor)
        return bitmapDescriptor
    }

    private fun loadBackgroundImage(logoImageView: ImageView, background: Image, callback: () -> Unit) {
        bitmapLoader.loadMapLogoBitmap(
            logoImageView.context,
            background.url,
            { drawable ->
                logoImageView.setImageDrawable(drawable)
                callback()
            }
        )
    }
}

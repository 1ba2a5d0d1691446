/*
 * Turns Android views into map marker icons through one shared IconGenerator and keeps the bitmaps
 * in an LRU cache keyed by string. Offer icons are keyed by the logo URL and drawn from the item's
 * prepared marker view. Cluster icons are keyed by their count text and drawn from a freshly
 * inflated cluster layout. On a cache hit nothing is rendered, so a key keeps its first bitmap
 * until evicted.
 */
package com.solsaren.poweredby.ui.offers

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.solsaren.poweredby.R
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.maps.android.ui.IconGenerator

/**
 * returns icons for individual or cluster markers which need to be rendered on maps
 */

class OfferMarkerGenerator(val context: Context) {

    private val iconGenerator = IconGenerator(context)

    private val cache: OfferMarkerCache

    init {
        // Memory is taken in kilobytes to match the cache's sizeOf, with one eighth of it as the
        // limit: a 262144 KB heap gives a 32768 KB cache.
        val maxMemory: Int = (Runtime.getRuntime().maxMemory() / 1024).toInt()
        val cacheSize = maxMemory / 8
        cache = OfferMarkerCache(cacheSize)
    }


    fun getOfferIcon(item: OfferClusterItem): BitmapDescriptor {
        val icon = item.offer.icon
        val cachedBitmap = cache[icon?.url ?: ""]
        return if (cachedBitmap != null)
            BitmapDescriptorFactory.fromBitmap(cachedBitmap)
        else {
            cacheAndGenerateBitmap(item.markerView.itemView, icon?.url ?: "")
        }
    }

    fun getClusterIcon(text: String): BitmapDescriptor {
        val cachedBitmap = cache[text]
        return if (cachedBitmap != null) {
            BitmapDescriptorFactory.fromBitmap(cachedBitmap)
        } else {
            @SuppressLint("InflateParams")
            val itemView = LayoutInflater.from(context).inflate(R.layout.dosh_map_cluster, null)
            itemView.findViewById<TextView>(R.id.cluster_items_count).text = text
            cacheAndGenerateBitmap(itemView, text)
        }
    }

    private fun cacheAndGenerateBitmap(
        view: View,
        key: String
    ): BitmapDescriptor {

        // Clearing the background makes the icon just the view's own drawing, and setContentView
        // swaps out the view left by the previous call on this shared generator.
        iconGenerator.setBackground(null)

        iconGenerator.setContentView(view)

        val bitmap = iconGenerator.makeIcon()

        // Putting an existing key replaces its bitmap, and a full cache evicts the least recently
        // used entries.
        cache.put(key, bitmap)

        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }

}

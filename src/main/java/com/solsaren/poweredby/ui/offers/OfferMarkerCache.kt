package com.solsaren.poweredby.ui.offers

import android.graphics.Bitmap
import android.util.LruCache

/**
 * cache the marker icon bitmaps,
 * each entry sized by its byte count in kilobytes
 */
class OfferMarkerCache(private val maxSize: Int) : LruCache<String, Bitmap>(maxSize) {

    /**
     * Sizes are in kilobytes, so maxSize is too; integer division counts a bitmap under 1024 bytes
     * as 0.
     */
    override fun sizeOf(key: String?, bitmap: Bitmap) =
        bitmap.byteCount / 1024
}

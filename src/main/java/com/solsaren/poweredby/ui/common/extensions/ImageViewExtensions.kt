/*
 * Decodes a Base64 image into a bitmap, rescales it for the device density and shows it in the
 * ImageView, tinted when the image carries a tint color. Any failure while decoding or scaling is
 * caught and logged at debug level, and the view is left unchanged.
 */
package com.solsaren.poweredby.ui.common.extensions

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.util.Base64
import android.widget.ImageView

import dosh.core.log.DoshLogger
import dosh.core.model.Base64Image

fun ImageView.setImageBase64(base64Image: Base64Image) {
    try {
        val decodedImage = Base64.decode(base64Image.serializedImage, Base64.DEFAULT)

        val options = BitmapFactory.Options()
        var bitmap = BitmapFactory.decodeByteArray(decodedImage, 0, decodedImage.size, options)

        // This is the ratio of screen density to the image's own scale. For example, density 3.0
        // with scaleFactor 2 gives 1.5, so a 100x50 bitmap becomes 150x75.
        val density = Resources.getSystem().displayMetrics.density / base64Image.scaleFactor

        bitmap = Bitmap.createScaledBitmap(
            bitmap,
            (bitmap.width * density).toInt(),
            (bitmap.height * density).toInt(),
            true
        )

        // Tinting needs a drawable, so this path wraps the bitmap first; without a tint the bitmap
        // is set directly.
        base64Image.tintColor?.let { tintColor ->
            val drawable = BitmapDrawable(resources, bitmap)
            drawable.setTint(tintColor.color(context))
            setImageDrawable(drawable)
        } ?: setImageBitmap(bitmap)
    } catch (exception: Exception) {
        DoshLogger.d("Failed to decode Base64Image: $base64Image")
    }
}

package com.solsaren.poweredby.ui.common.logo

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

/**
 * Class used to create a background from bitmap content
 */
class LogoBackgroundFactory(private val bitmapChecker: LogoBitmapChecker = LogoBitmapChecker()) {

    /**
     * In charge to create properly the background based on the nature (logo, map logo or avatar) of the image
     */
    fun buildBackgroundFrom(
        context: Context,
        bitmap: Bitmap,
        isLogo: Boolean,
        isMapLogo: Boolean = false
    ): Drawable? {
        // mutate() gives this drawable its own state, so the tint below doesn't change other
        // drawables loaded from the same resource.
        val background = if (isLogo) {
            //Background for logo
            val logoBackgroundRes = LogoImageLoader.logoBackground.first
            ContextCompat.getDrawable(context, logoBackgroundRes)?.mutate()
        } else {
            val backgroundRes = if (isMapLogo) {
                //Background for map logo
                LogoImageLoader.mapLogoBackground()
            } else {
                //Background for avatar
                LogoImageLoader.avatarBackground.first
            }
            ContextCompat.getDrawable(context, backgroundRes)?.mutate()
        }

        // Only images whose edges are uniform get a tint. The pixel 5 px in from the top-left is
        // taken as the edge colour, so the image blends into its background.
        if (bitmapChecker.isUniform(bitmap)) {
            // Tint the background with the colour of the image's edge
            val backgroundColour = bitmap.getPixel(5, 5)
            background?.let { DrawableCompat.setTint(it, backgroundColour) }
        }

        // Null when no drawable is found; no tint is applied then.
        return background
    }
}

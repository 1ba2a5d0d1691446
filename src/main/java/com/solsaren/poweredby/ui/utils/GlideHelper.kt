/*
 * Maps an image's scaling mode to the Glide bitmap transformation used when loading it.
 */
package com.solsaren.poweredby.ui.utils

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CenterInside
import dosh.core.model.Image

object GlideHelper {
    fun getTransformationForScalingMode(scalingMode: Image.ScalingMode): BitmapTransformation =
        when (scalingMode) {
            Image.ScalingMode.FIT -> CenterInside()
            Image.ScalingMode.FILL -> CenterCrop()
            // UNKNOWN falls back to the same fit-inside scaling as FIT.
            Image.ScalingMode.UNKNOWN -> CenterInside()
        }
}

/*
 * Adds a chainable RequestBuilder extension that turns an image's scaling mode into a Glide
 * transformation and returns the same builder.
 */
package com.solsaren.poweredby.core.extensions

import com.bumptech.glide.RequestBuilder
import dosh.core.model.Image

internal fun RequestBuilder<*>.setScaleMode(scalingMode: Image.ScalingMode?) =
        apply {
            when (scalingMode) {
                Image.ScalingMode.FIT -> centerInside()
                Image.ScalingMode.FILL -> centerCrop()
                // UNKNOWN falls back to centerInside like FIT, while a null mode leaves the
                // request without a transformation.
                Image.ScalingMode.UNKNOWN -> centerInside()
                else -> this
            }
        }

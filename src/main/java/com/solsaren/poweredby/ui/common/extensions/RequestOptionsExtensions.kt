/*
 * Maps the image model's scaling mode onto Glide request options. FIT and UNKNOWN both center the
 * image inside its target, FILL center-crops it, and a null mode leaves the options as they were.
 */
package com.solsaren.poweredby.ui.common.extensions

import android.graphics.Bitmap

import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CenterInside
import com.bumptech.glide.request.RequestOptions

import dosh.core.model.Image

/**
 * If non null, sets the scale type.
 */
fun RequestOptions.setScaleMode(scalingMode: Image.ScalingMode?): RequestOptions {
    scalingMode?.let {
        when (scalingMode) {
            Image.ScalingMode.FIT -> centerInside()
            Image.ScalingMode.FILL -> centerCrop()
            Image.ScalingMode.UNKNOWN -> centerInside()
        }
    }

    return this
}

@Deprecated("Use GlideHelper class instead and MultiTransformation")
fun RequestOptions.transforms(
    scalingMode: Image.ScalingMode?,
    vararg transformations: Transformation<Bitmap>
): RequestOptions {
    // The caller's transformations are copied so that the scaling transformation is appended last.
    // All of them are then combined into one MultiTransformation.
    val fixedTransformations = transformations.toMutableList()
    scalingMode?.let {
        when (scalingMode) {
            Image.ScalingMode.FIT -> fixedTransformations += CenterInside()
            Image.ScalingMode.FILL -> fixedTransformations += CenterCrop()
            Image.ScalingMode.UNKNOWN -> fixedTransformations += CenterInside()
        }
    }

    // With a null mode, only the caller's transformations are combined.
    return transform(MultiTransformation(*fixedTransformations.toTypedArray()))
}

/*
 * Declares the contract for displaying an image's logo in an ImageView.
 */
package com.solsaren.poweredby.core.image

import android.widget.ImageView
import dosh.core.model.Image

interface DoshImageProcessorWrapper {
    fun showLogo(view: ImageView, logo: Image)
}

/*
 * Shows logos with Glide: it loads the logo URL, applies its scaling mode through setScaleMode,
 * and puts the result into the given view, with the request tied to that view.
 */
package com.solsaren.poweredby.core.image

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.solsaren.poweredby.core.extensions.setScaleMode
import dosh.core.model.Image

internal class GlideImageProcessWrapper : DoshImageProcessorWrapper {

    override fun showLogo(view: ImageView, logo: Image) {
        Glide.with(view)
            .load(logo.url)
            .setScaleMode(logo.scalingMode)
            .into(view)
    }
}

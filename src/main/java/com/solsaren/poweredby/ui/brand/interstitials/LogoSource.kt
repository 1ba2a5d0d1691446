/*
 * A logo comes either from a possibly null Image or from a drawable resource ID.
 */
package com.solsaren.poweredby.ui.brand.interstitials

import androidx.annotation.DrawableRes
import dosh.core.model.Image

internal sealed class LogoSource {
    data class FromImage(val image: Image?): LogoSource()
    data class FromResource(@DrawableRes val drawableResId: Int): LogoSource()
}

/*
 * What the interstitial screen renders: title, logos, and content between a prefix and an optional
 * suffix. The right logo, suffix and button text may be null.
 */
package com.solsaren.poweredby.ui.brand.interstitials

internal data class OfferInterstitialUIModel(
        val displayBackArrow: Boolean,
        val title: String,
        val leftLogo: LogoSource,
        val rightLogo: LogoSource?,
        val prefix: String,
        val content: Content,
        val suffix: String?,
        val buttonText: String?)

/*
 * Loads remote logo and avatar images into ImageViews through Glide and gives each view a
 * background that matches its container style. The style setters change object-wide state that the
 * load callbacks read when they fire, not when the request starts. loadLogo and loadAvatar both go
 * through loadImage. On success it sets a background built from the bitmap and adjusts padding
 * according to bitmapChecker. On failure it shows the style's error background and an optional
 * fallback image.
 */
package com.solsaren.poweredby.ui.common.logo

import android.graphics.Bitmap
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.common.extensions.setScaleMode
import dosh.core.model.Image

object LogoImageLoader {

    enum class LogoContainerStyle {
        CIRCLE, RECTANGLE
    }

    // Edit to control mapping for LogoContainerStyle to Background resources
    private val backgrounds = mapOf(
        LogoContainerStyle.RECTANGLE to Pair(R.drawable.dosh_brand_logo_mask_rect, R.drawable.dosh_logo_error_background_rect),
        LogoContainerStyle.CIRCLE to Pair(R.drawable.dosh_brand_logo_mask_circle, R.drawable.dosh_logo_error_background_circle),
    )

    /**
     * The defaults match the RECTANGLE entry for logos and the CIRCLE entry for avatars.
     */
    internal var logoBackground: Pair<Int, Int> = Pair(R.drawable.dosh_brand_logo_mask_rect, R.drawable.dosh_logo_error_background_rect)
    internal var avatarBackground: Pair<Int, Int> = Pair(R.drawable.dosh_brand_logo_mask_circle, R.drawable.dosh_logo_error_background_circle)
    internal var currentLogoStyle: LogoContainerStyle = LogoContainerStyle.RECTANGLE
    private var currentAvatarStyle: LogoContainerStyle = LogoContainerStyle.CIRCLE

    /**
     * The factory receives this same checker instance, so both share one object.
     */
    private val bitmapChecker: LogoBitmapChecker by lazy { LogoBitmapChecker() }
    private val backgroundFactory: LogoBackgroundFactory by lazy { LogoBackgroundFactory(bitmapChecker) }

    fun setLogoContainerStyle(style: LogoContainerStyle) {
        currentLogoStyle = style
        // Both enum values are in the map, so the pair is always replaced.
        backgrounds[style]?.let {
            logoBackground = it
        }
    }

    fun setAvatarContainerStyle(style: LogoContainerStyle) {
        currentAvatarStyle = style
        backgrounds[style]?.let {
            avatarBackground = it
        }
    }

    @DrawableRes
    internal fun mapLogoBackground(): Int {
        // This reads currentLogoStyle directly. Its rectangle drawable differs from the one in
        // backgrounds.
        return if (currentLogoStyle == LogoContainerStyle.CIRCLE) {
            R.drawable.dosh_brand_logo_mask_circle
        } else {
            R.drawable.dosh_brand_map_logo_mask_rect
        }
    }

    internal fun loadLogo(imageView: ImageView, url: String, scaleMode: Image.ScalingMode = Image.ScalingMode.UNKNOWN) {
        loadImage(imageView, url, scaleMode, isLogo = true)
    }

    internal fun loadAvatar(
        imageView: ImageView,
        url: String,
        scaleMode: Image.ScalingMode = Image.ScalingMode.UNKNOWN,
        onFailedImage: Int? = null,
    ) {
        // Passing false makes failures use avatarBackground rather than logoBackground.
        loadImage(imageView, url, scaleMode, onFailedImage, false)
    }

    internal fun loadLogoBanner(imageView: ImageView, url: String) {
        // This has no listener or request options, so no background, padding or scale handling is
        // applied.
        Glide.with(imageView).load(url).into(imageView)
    }

    private fun loadImage(
        imageView: ImageView,
        url: String,
        scaleMode: Image.ScalingMode = Image.ScalingMode.UNKNOWN,
        onFailedImage: Int? = null,
        isLogo: Boolean,
    ) {
        Glide.with(imageView.context)
            .asBitmap()
            .load(url)
            .apply(buildRequestOptions(scaleMode = scaleMode))
            .listener(object : RequestListener<Bitmap> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Bitmap>,
                    isFirstResource: Boolean
                ): Boolean {
                    // The pair is read when the failure happens, so a style change made
                    // mid-request takes effect.
                    val errorBackground = if (isLogo) logoBackground.second else avatarBackground.second
                    imageView.setBackgroundResource(errorBackground)
                    if (onFailedImage != null) {
                        imageView.setImageResource(onFailedImage)
                        // This clips the fallback image to the background's outline shape.
                        imageView.setClipToOutline(true)
                    }
                    // Returning true marks the failure as handled, so Glide does not apply its own
                    // error handling to the target.
                    return true
                }

                override fun onResourceReady(
                    resource: Bitmap,
                    model: Any,
                    target: Target<Bitmap>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {

                    resource?.let {
                        val background =
                            backgroundFactory.buildBackgroundFrom(
                                context = imageView.context,
                                bitmap = resource,
                                isLogo = isLogo,
                            )
                        imageView.background = background

                        val paddingAdjuster = LogoPaddingAdjuster(imageView)
                        // A uniform bitmap gets padding of a tenth of its size. Any other bitmap
                        // gets zero padding and CENTER_CROP.
                        if (bitmapChecker.isUniform(it)) {
                            paddingAdjuster.adjustPaddingFor(it)
                        } else {
                            paddingAdjuster.resetPadding()
                        }
                    }
                    // Returning false lets Glide go on to place the bitmap into imageView.
                    return false
                }
            })
            .into(imageView)
    }

    private fun buildRequestOptions(scaleMode: Image.ScalingMode): RequestOptions = RequestOptions()
        .dontAnimate()
        .setScaleMode(scaleMode)

}

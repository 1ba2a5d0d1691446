/*
 * Loads logo images by URL through Glide as bitmaps, gives them a background from
 * LogoBackgroundFactory, and wraps them in a rounded drawable shaped by the logo style taken from
 * LogoImageLoader. For map logos, an offscreen view of 26 dp is built first; the bitmap,
 * background, padding and scale type are applied to it, and the view is turned back into a bitmap
 * for the onSuccess callback. For plain logos, the background and drawable go straight onto the
 * caller's view. Both listeners return true, so Glide never places the resource into the target
 * itself.
 */
package com.solsaren.poweredby.ui.common.logo

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.graphics.drawable.RoundedBitmapDrawable
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.common.extensions.getDp
import com.solsaren.poweredby.ui.common.extensions.toBitmap

import kotlin.math.abs

/**
 * Class designed to manage how the image will be loaded
 */
internal class LogoBitmapLoader {

    /**
     * Created on first use, and the same instance is handed to the background factory, so both
     * uniformity tests use one checker.
     */
    private val bitmapChecker by lazy { LogoBitmapChecker() }
    private val backgroundFactory by lazy { LogoBackgroundFactory(bitmapChecker) }
    /**
     * Read once, when the loader is constructed, so changing LogoImageLoader.currentLogoStyle
     * later does not affect a loader that already exists.
     */
    private val currentLogoStyle = LogoImageLoader.currentLogoStyle

    /**
     * Loads the map logo into an offscreen image view together with its background and passes
     * the rendered, shaped drawable to [onSuccess]
     */
    internal fun loadMapLogoBitmap(
        context: Context,
        url: String,
        onSuccess: (Drawable) -> Unit = {},
        onError: (Exception?) -> Unit = {}
    ) {
        // The view is measured and laid out before the request starts, so its width and height are
        // already known when padding is computed and when it is converted to a bitmap.
        val imageView = buildImageViewWith(context)
        Glide.with(context).asBitmap().load(url).listener(object : RequestListener<Bitmap> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Bitmap>,
                isFirstResource: Boolean
            ): Boolean {
                // Returning true marks the failure as handled, so Glide does not apply an error
                // drawable to the target.
                onError(e)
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
                    adjustImageViewForBitmap(it, imageView)
                    imageView.setImageBitmap(it)
                    // The map logo background is chosen here, and it is tinted with the pixel at
                    // (5, 5) when the checker finds the edge uniform.
                    imageView.background = backgroundFactory.buildBackgroundFrom(
                        context,
                        it,
                        isLogo = false,
                        isMapLogo = true
                    )
                    // At this point the view holds the image, background and padding; it goes
                    // through toBitmap, is shaped by buildBitmapDrawable and is passed to
                    // onSuccess, so the caller gets a drawable rather than the view.
                    imageView.toBitmap().let { viewBitmap ->
                        buildBitmapDrawable(imageView.resources, viewBitmap)
                            .apply { onSuccess(this) }
                    }
                }
                // Returning true stops Glide from also putting the bare bitmap into the offscreen
                // view through into().
                return true
            }
        }).into(imageView)
    }

    /**
     * Unlike the map path, there is no error callback here: a failed load returns true and leaves
     * the view untouched.
     */
    internal fun loadLogoBitmap(imageView: ImageView, url: String) {
        Glide.with(imageView).asBitmap().load(url).listener(object : RequestListener<Bitmap> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Bitmap>,
                isFirstResource: Boolean
            ) = true

            override fun onResourceReady(
                resource: Bitmap,
                model: Any,
                target: Target<Bitmap>?,
                dataSource: DataSource,
                isFirstResource: Boolean
            ): Boolean {
                resource?.let {
                    // This path changes only the background and the drawable; padding and scale
                    // type are left as the caller set them.
                    imageView.background = backgroundFactory.buildBackgroundFrom(
                        imageView.context,
                        it,
                        isLogo = true
                    )
                    buildBitmapDrawable(imageView.resources, it)
                        .apply { imageView.setImageDrawable(this) }
                }
                // Returning true keeps Glide from replacing the rounded drawable with the plain
                // bitmap.
                return true
            }
        }).into(imageView)
    }

    private fun buildImageViewWith(context: Context): ImageView {
        return AppCompatImageView(context).apply {
            // The EXACTLY specs fix both sides at 26 dp, converted to pixels by getDp. The layout
            // call that follows is what sets width and height; measure alone only fills the
            // measured sizes.
            measure(
                View.MeasureSpec.makeMeasureSpec(26.getDp(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(26.getDp(), View.MeasureSpec.EXACTLY)
            )
            layout(0, 0, measuredWidth, measuredHeight)
        }
    }

    private fun adjustImageViewForBitmap(resource: Bitmap, imageView: ImageView) {
        // Uniform images in a rectangle container get padding on the shorter side and centerCrop
        if (currentLogoStyle == LogoImageLoader.LogoContainerStyle.RECTANGLE && bitmapChecker.isUniform(resource)) {
            // Padding is half the size difference, scaled to the view size. For example, 120x80 in a
            // 26px view gets about 4 on top and 4 on the bottom. Square bitmaps get no padding but
            // still use centerCrop.
            if (resource.width > resource.height) {
                // adjust padding for widened img
                val padding = abs(resource.width - resource.height) * imageView.height / (2 * resource.width)
                // Only top and bottom padding change; start and end keep their current values.
                imageView.setPaddingRelative(
                    imageView.paddingStart,
                    padding,
                    imageView.paddingEnd,
                    padding
                )
            } else if (resource.height > resource.width) {
                // adjust padding for lengthened img
                val padding = abs(resource.width - resource.height) * imageView.width / (2 * resource.height)
                // For example, an 80x120 bitmap in a view 26 pixels wide gives 40 * 26 / 240 = 4
                // at start and at end, using integer division.
                imageView.setPaddingRelative(
                    padding,
                    imageView.paddingTop,
                    padding,
                    imageView.paddingBottom
                )
            }
            // The image is scaled to fill the area inside the padding, and any overflow on the
            // longer axis is cropped.
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        }
    }


    /**
     * RECTANGLE style gets the dimension resource as its corner radius, CIRCLE is made circular,
     * and any other style keeps square corners.
     */
    private fun buildBitmapDrawable(resources: Resources, resource: Bitmap): RoundedBitmapDrawable {
        return RoundedBitmapDrawableFactory.create(resources, resource).apply {
            val dimension = resources.getDimension(R.dimen.dosh_logo_rectangle_corner_radius)
            when (currentLogoStyle) {
                LogoImageLoader.LogoContainerStyle.RECTANGLE -> {
                    cornerRadius = dimension
                }
                LogoImageLoader.LogoContainerStyle.CIRCLE -> {
                    isCircular = true
                }
                else -> {
                }
            }
        }
    }
}

/*
 * Wraps an AppCompatImageView in a FrameLayout that takes its background from the loader's
 * logoBackground pair, can pad itself into a border from XML attributes, and hands URL loading to
 * a LogoImageLoader. The child's scale type is captured once at construction and restored before
 * each load, so every load starts from that same scale type.
 */
package com.solsaren.poweredby.ui.common

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.common.extensions.dp
import com.solsaren.poweredby.ui.common.logo.LogoImageLoader
import dosh.core.model.Image

class DoshLogoImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    private val loader: LogoImageLoader = LogoImageLoader
) : FrameLayout(context, attrs, defStyleAttr) {

    val logo = AppCompatImageView(context, attrs, defStyleAttr).also { image ->
        image.clipToOutline = true
        image.elevation = 0.toFloat()
    }

    private val originalScaleType: ImageView.ScaleType
    init {
        initialize(context, attrs)
        setBackgroundResource(loader.logoBackground.first)
        addView(logo)

        originalScaleType = logo.scaleType
    }

    fun loadLogo(url: String, scaleMode: Image.ScalingMode = Image.ScalingMode.UNKNOWN) {
        logo.scaleType = originalScaleType
        loader.loadLogo(logo, url, scaleMode)
    }

    private fun initialize(context: Context, attrs: AttributeSet?) {
        attrs?.let {
            context.obtainStyledAttributes(attrs, R.styleable.DoshLogoImageView).apply {
                val showBorder = getBoolean(R.styleable.DoshLogoImageView_dosh_showBorder, false)
                // The border width defaults to 4 dp. Padding by it on every side insets the logo
                // child by that width, clipped to this view's outline.
                val borderWidth = getDimensionPixelSize(R.styleable.DoshLogoImageView_dosh_borderWidth, 4.dp)
                if (showBorder) {
                    clipToOutline = true
                    setPadding(borderWidth, borderWidth, borderWidth, borderWidth)
                }
                recycle()
            }
        }
    }
}

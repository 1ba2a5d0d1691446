/*
 * Scales its drawable to cover the padded view area and crops the excess from one side chosen by
 * cropOption, which comes from an XML attribute or the setter. Scale type is fixed to MATRIX so
 * the matrix recomputed on every layout pass is what gets drawn; a new cropOption takes effect at
 * the next layout.
 */
package com.solsaren.poweredby.ui.common

import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.solsaren.poweredby.R

internal class CustomCropImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * Only values 1 through 4 are accepted; anything else throws IllegalArgumentException,
     * including a bad value read from XML.
     */
    var cropOption: Int = CROP_OPTION_TOP
        set(value) {
            if (!(value in CROP_OPTION_LEFT..CROP_OPTION_BOTTOM)) {
                throw IllegalArgumentException("Crop option not supported")
            } else {
                field = value
            }
        }

    init {
        scaleType = ImageView.ScaleType.MATRIX
        setup(attrs)
    }

    private fun setup(attrs: AttributeSet?) {
        if (attrs == null) return

        val a = context.obtainStyledAttributes(attrs, R.styleable.CustomCropImageView)

        // Get our custom attribute
        cropOption = a.getInt(R.styleable.CustomCropImageView_dosh_cropOption, CROP_OPTION_TOP)

        a.recycle()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        recalculateImageMatrix()
    }

    private fun recalculateImageMatrix() {
        val drawable = drawable ?: return
        val imageMatrix = imageMatrix
        val viewWidth = width - paddingLeft - paddingRight
        val viewHeight = height - paddingTop - paddingBottom

        val drawableWidth = drawable.intrinsicWidth
        val drawableHeight = drawable.intrinsicHeight

        val scale: Float

        val heightScale = viewHeight.toFloat() / drawableHeight.toFloat()
        val widthScale = viewWidth.toFloat() / drawableWidth.toFloat()
        when {
            // Compares aspect ratios by cross-multiplying: a relatively wider drawable takes the
            // height scale and overflows sideways, otherwise the width scale fills the width and
            // overflows vertically.
            drawableWidth * viewHeight > drawableHeight * viewWidth -> {
                scale = heightScale
            }
            else -> {
                scale = widthScale
            }
        }

        when (cropOption) {
            CROP_OPTION_LEFT, CROP_OPTION_TOP -> imageMatrix.setScale(scale, scale)
            CROP_OPTION_RIGHT -> {
                // Scales from the origin, then shifts so the right edge meets the view's right edge.
                imageMatrix.setScale(scale, scale)
                // For a 100x200 view and a 100x100 drawable the scale is 2, so the shift is 100 -
                // 200 = -100 and the right half shows.
                imageMatrix.postTranslate(viewWidth - drawableWidth * scale, 0f)
            }
            CROP_OPTION_BOTTOM -> {
                // Selects the bottom slice of the drawable that fits at this scale: a 200x100 view
                // and a 100x100 drawable give scale 2, so rows 50 to 100 fill the view.
                val drawableRect = RectF(
                    0f,
                    drawableHeight - (viewHeight / scale),
                    drawableWidth.toFloat(),
                    drawableHeight.toFloat()
                )
                val viewRect = RectF(0f, 0f, viewWidth.toFloat(), viewHeight.toFloat())
                //noinspection SuspiciousNameCombination
                imageMatrix.setRectToRect(drawableRect, viewRect, Matrix.ScaleToFit.FILL)
            }
        }
        setImageMatrix(imageMatrix)
    }

    companion object {

        val CROP_OPTION_LEFT = 1
        val CROP_OPTION_TOP = 2
        val CROP_OPTION_RIGHT = 3
        val CROP_OPTION_BOTTOM = 4
    }
}

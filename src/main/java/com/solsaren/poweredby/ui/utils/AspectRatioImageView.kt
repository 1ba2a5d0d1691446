/*
 * ImageView that takes one side from the incoming measure spec and derives the other from
 * aspectRatio, which is width divided by height. orientation picks the driving side and defaults
 * to HORIZONTAL; only aspectRatio's setter requests a new layout.
 */
package com.solsaren.poweredby.ui.utils

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.widget.AppCompatImageView

/**
 * An ImageView that has a set aspect ratio and maintains that ratio throughout its resizes,
 * taking on the width XOR height of the ImageView (depending on attribute)
 *
 * Ex(15x10): 1.5
 * Ex(16x9): 1.78
 * Ex(4x3): 1.33
 */
class AspectRatioImageView : AppCompatImageView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    companion object {
        private var HORIZONTAL = 0
        private val VERTICAL = 1
    }

    var aspectRatio: Float = 1f
        set(value) {
            field = value

            requestLayout()
        }

    var orientation: Int =
        HORIZONTAL

    protected override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = View.MeasureSpec.getMode(widthMeasureSpec)
        var width = View.MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = View.MeasureSpec.getMode(heightMeasureSpec)
        var height = View.MeasureSpec.getSize(heightMeasureSpec)

        // Horizontal: width 300 with ratio 1.5 gives height 200, and fractions are truncated, so
        // 1080 at 1.78 gives 606. The other spec is ignored, and an AT_MOST size is used in full.
        if (orientation == AspectRatioImageView.HORIZONTAL) {
            if (widthMode == View.MeasureSpec.UNSPECIFIED) {
                throw IllegalArgumentException("AspectRatioImageView set to horizontal only allows fixed width")
            }
            height = (width / aspectRatio).toInt()

        } else {
            if (heightMode == View.MeasureSpec.UNSPECIFIED) {
                throw IllegalArgumentException("AspectRatioImageView set to vertical only allows fixed height")
            }
            // Vertical: height 200 with ratio 1.5 gives width 300.
            width = (height * aspectRatio).toInt()
        }

        setMeasuredDimension(width, height)
    }

}

/*
 * Sets ImageView padding from a bitmap's size, or clears the padding and switches to centre
 * cropping.
 */
package com.solsaren.poweredby.ui.common.logo

import android.graphics.Bitmap
import android.widget.ImageView

internal class LogoPaddingAdjuster(
    private val imageView: ImageView,
) {

    fun adjustPaddingFor(bitmap: Bitmap) {
        // Integer division means a 250×80 bitmap gets 25 px of horizontal and 8 px of vertical
        // padding.
        val horizontalPadding = bitmap.width / 10
        val verticalPadding = bitmap.height / 10
        imageView.setPadding(
            horizontalPadding,
            verticalPadding,
            horizontalPadding,
            verticalPadding
        )
    }

    fun resetPadding() {
        imageView.setPadding(0, 0, 0, 0)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
    }

}

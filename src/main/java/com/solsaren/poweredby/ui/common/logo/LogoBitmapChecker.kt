/*
 * Decides whether the border of a bitmap is one flat colour by sampling four points set 5 pixels
 * in from its corners and requiring each neighbouring pair to match within the 0.1 tolerance given
 * to equalTo.
 */
package com.solsaren.poweredby.ui.common.logo

import android.graphics.Bitmap

import com.solsaren.poweredby.ui.common.extensions.equalTo

class LogoBitmapChecker {

    /**
     * It gets multiple dot of an image so it can determine if it needs special treatment
     */
    fun isUniform(bitmap: Bitmap): Boolean {
        // getPixel requires every coordinate to lie inside the bitmap, so both width and height
        // must be at least 6 pixels.
        val topLeftEdgePixel = bitmap.getPixel(5, 5)
        val bottomLeftEdgePixel = bitmap.getPixel(bitmap.width - 5, 5)
        val topRightEdgePixel = bitmap.getPixel(5, bitmap.height - 5)
        val bottomRightEdgePixel = bitmap.getPixel(bitmap.width - 5, bitmap.height - 5)

        val isTopUniform = topLeftEdgePixel.equalTo(topRightEdgePixel, percentage = 0.1)
        val isLeftUniform = topLeftEdgePixel.equalTo(bottomLeftEdgePixel, percentage = 0.1)
        val isBottomUniform = bottomLeftEdgePixel.equalTo(bottomRightEdgePixel, percentage = 0.1)
        val isRightUniform = topRightEdgePixel.equalTo(bottomRightEdgePixel, percentage = 0.1)

        return isTopUniform && isLeftUniform && isBottomUniform && isRightUniform
    }
}

/*
 * Span whose apply sets the given Paint's text size to the fixed textSize.
 */
package com.solsaren.poweredby.ui.utils

import android.graphics.Paint

import com.solsaren.poweredby.ui.common.AbstractTypeFaceSpan

class CustomTextSizeSpan(val textSize: Float) : AbstractTypeFaceSpan() {

    override fun apply(paint: Paint) {
        paint.textSize = this.textSize
    }

}

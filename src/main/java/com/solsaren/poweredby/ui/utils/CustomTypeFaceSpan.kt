/*
 * Span whose apply replaces the given Paint's typeface with the Typeface supplied at construction.
 */
package com.solsaren.poweredby.ui.utils

import android.graphics.Paint
import android.graphics.Typeface

import com.solsaren.poweredby.ui.common.AbstractTypeFaceSpan

class CustomTypeFaceSpan(val typeface: Typeface) : AbstractTypeFaceSpan() {

    override fun apply(paint: Paint) {
        paint.typeface = typeface
    }

}

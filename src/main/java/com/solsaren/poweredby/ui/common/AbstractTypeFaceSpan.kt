package com.solsaren.poweredby.ui.common

import android.graphics.Paint
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

/**
 * A span that changes the paint the same way for drawing and for measuring.
 */
abstract class AbstractTypeFaceSpan : MetricAffectingSpan() {

    abstract fun apply(paint: Paint)

    override fun updateDrawState(ds: TextPaint) = apply(ds)

    override fun updateMeasureState(paint: TextPaint) = apply(paint)
}

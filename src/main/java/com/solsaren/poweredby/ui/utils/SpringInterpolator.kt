package com.solsaren.poweredby.ui.utils

import android.view.animation.Interpolator
import kotlin.math.PI
import kotlin.math.pow
import kotlin.math.sin

/**
 * Overshoots and settles like a spring; a smaller factor gives faster oscillations.
 */
class SpringInterpolator(private val factor: Float) : Interpolator {
    override fun getInterpolation(input: Float): Float =
        (2.0.pow(-10.0 * input) * sin((input - factor / 4.0) * (2 * PI) / factor) + 1).toFloat()
}

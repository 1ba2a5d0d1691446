/*
 * A TextView that shows an animated arrow at its end and plays one of two arrow animations when
 * expanded or collapsed. Each call swaps the chosen drawable into the end slot and starts it.
 */
package com.solsaren.poweredby.ui.common

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat

import com.solsaren.poweredby.R

import kotlin.jvm.JvmOverloads

class ExpandableHeader @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private val hoursOfOperationExpandableArrow: AnimatedVectorDrawableCompat?
    private val hoursOfOperationCollapsibleArrow: AnimatedVectorDrawableCompat?

    init {

        // expand() plays the drawable built from the collapse arrow resource, and collapse() plays
        // the one from the expand resource. The first one is shown, unstarted, at the start.
        hoursOfOperationExpandableArrow = mutate(AnimatedVectorDrawableCompat.create(context, R.drawable.dosh_collapse_arrow))
        hoursOfOperationCollapsibleArrow = mutate(AnimatedVectorDrawableCompat.create(context, R.drawable.dosh_expand_arrow))

        setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, hoursOfOperationExpandableArrow, null)
    }

    fun expand() {
        startArrowAnimation(hoursOfOperationExpandableArrow)
    }

    fun collapse() {
        startArrowAnimation(hoursOfOperationCollapsibleArrow)
    }

    /**
     * Mutating gives this view its own drawable state, so starting it does not affect other users
     * of the same resource. A null from create stays null and makes the matching call do nothing.
     */
    private fun mutate(animation: AnimatedVectorDrawableCompat?): AnimatedVectorDrawableCompat? {
        return animation?.let {
            it.mutate() as AnimatedVectorDrawableCompat
        } ?: run { null }
    }

    private fun startArrowAnimation(animation: AnimatedVectorDrawableCompat?) {
        animation?.let {
            setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, it, null)
            it.start()
        }
    }
}

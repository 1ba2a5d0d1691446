/*
 * Caps the terms-of-service text height so that the terms and the screen's other sections fit
 * within the measured view. It runs once, just before the next draw, when layout heights are
 * known. It subtracts each sibling section's height and vertical margins, then tells the fragment
 * that content setup is finished.
 */
package com.solsaren.poweredby.ui.cardlinking

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.common.DraggableScrollView

internal class MaxTermsHeightPreDrawListener(
    private val measuredView: View,
    private val proceedWithCurrentFrame: Boolean,
    private val fragment: LinkCardFragment,
    private val contentView: View
) : ViewTreeObserver.OnPreDrawListener {

    override fun onPreDraw(): Boolean {
        // Removing the listener first makes the measurement run once instead of on every frame.
        measuredView.viewTreeObserver.removeOnPreDrawListener(this)

        // Total height excluding terms TextView
        var heightTillTos = measuredView.height
        // Collects only margins and padding of containers whose own heights are not subtracted.
        var verticalMarginsAndPaddings = 0

        // Nav bar
        var navBarLayout = fragment.requireView().findViewById<FrameLayout>(R.id.navBarLayout)
        var layoutParams =
            navBarLayout.layoutParams as? ViewGroup.MarginLayoutParams
        val navBarLayoutHeight =
            navBarLayout.height + (layoutParams?.topMargin ?: 0) + (layoutParams?.bottomMargin ?: 0)
        heightTillTos -= navBarLayoutHeight

        // Slidable Layout
        val slidableLayout = fragment.requireView().findViewById<DraggableScrollView>(R.id.slidableLayout)
        layoutParams = slidableLayout.layoutParams as? ViewGroup.MarginLayoutParams
        verticalMarginsAndPaddings += (layoutParams?.topMargin ?: 0) + (layoutParams?.bottomMargin
            ?: 0) + (slidableLayout.paddingTop + slidableLayout.paddingBottom)

        // Icons Layout
        val iconsLayout = fragment.requireView().findViewById<LinearLayout>(R.id.iconsLayout)
        layoutParams = iconsLayout.layoutParams as? ViewGroup.MarginLayoutParams
        heightTillTos -=
            iconsLayout.height + (layoutParams?.topMargin ?: 0) + (layoutParams?.bottomMargin ?: 0)

        // Main Layout
        val mainContainer = fragment.requireView().findViewById<FrameLayout>(R.id.mainContainer)
        layoutParams =
            mainContainer.layoutParams as? ViewGroup.MarginLayoutParams
        verticalMarginsAndPaddings += (layoutParams?.topMargin ?: 0) + (layoutParams?.bottomMargin
            ?: 0)
        // The accumulated container spacing is subtracted once, after both the slidable layout and
        // main container have added to it.
        heightTillTos -= verticalMarginsAndPaddings

        // Card Input Container
        val cardContainer = fragment.requireView().findViewById<LinearLayout>(R.id.entryFieldContainer)
        layoutParams = cardContainer.layoutParams as? ViewGroup.MarginLayoutParams
        heightTillTos -= cardContainer.height + (layoutParams?.topMargin
            ?: 0) + (layoutParams?.bottomMargin ?: 0)

        // Add my card Button
        val addCardButton = fragment.requireView().findViewById<LinearLayout>(R.id.lockedAddCardButton)
        layoutParams = addCardButton.layoutParams as? ViewGroup.MarginLayoutParams
        // Uses the button dimension resource rather than a measured height, plus margins;
        // getDimension returns a Float, so the sum is a Float.
        val bottomButtonLayoutHeight = (layoutParams?.topMargin ?: 0) + (layoutParams?.bottomMargin
            ?: 0) + fragment.resources.getDimension(R.dimen.dosh_core_button_height)

        // Adjust Terms of Service Max Height to fill all available space after accounting for all the other UI elements
        val termsTextView =
            fragment.requireView().findViewById<TextView>(R.id.tosTextView)
        // Example: heightTillTos of 600 and a button area of 150.5 give 449.5, which toInt
        // truncates to 449.
        termsTextView.maxHeight = (heightTillTos - bottomButtonLayoutHeight).toInt()

        // Content setup is signalled only after the terms height is set.
        fragment.onContentSetupFinished(contentView)

        // Per OnPreDrawListener, false cancels this frame so it is redrawn with the new max
        // height; true draws it as is.
        return proceedWithCurrentFrame
    }
}

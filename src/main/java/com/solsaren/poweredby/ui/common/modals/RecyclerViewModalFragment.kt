/*
 * Provides a base class for modals whose content is a RecyclerView inside a ConstraintLayout.
 * After the view is created, it turns on height constraining and turns off dragging. Each time the
 * maximum height is updated, it removes the vertical padding of the slidable layout and caps the
 * list height. Subclasses supply the layout, the list and its desired height.
 */
package com.solsaren.poweredby.ui.common.modals

import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.common.DraggableScrollView

internal abstract class RecyclerViewModalFragment : ModalFragment(), DraggableScrollView.SlideListener,
    DraggableScrollView.MovementListener {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // These flags are set after super.onViewCreated, so they override whatever the base class
        // chose.
        constrainedHeight = true
        draggable = false
    }

    abstract fun calculateRecyclerViewHeight(view: View, maxAvailableHeight: Int): Int

    override fun updateMaxHeightConstraints(view: View, maxAvailableHeight: Int) {
        super.updateMaxHeightConstraints(view, maxAvailableHeight)

        val slidableLayout = view.findViewById<DraggableScrollView>(R.id.slidableLayout)
        val padLeft = slidableLayout.paddingLeft
        val padRight = slidableLayout.paddingRight
        // Only the top and bottom padding are zeroed, while the left and right padding are kept.
        slidableLayout.setPadding(padLeft, 0, padRight, 0)

        val recyclerView = getRecyclerView(view)
        val recyclerViewHeight = calculateRecyclerViewHeight(view, maxAvailableHeight)
        // The smaller value wins. For example, with 800 available and a computed 500, the cap is
        // 500; with a computed 1200, it is 800.
        val maxHeight = minOf(maxAvailableHeight, recyclerViewHeight)
        val layout = getConstraintLayout(view)
        // The constraint set is cloned from the current layout so that only the list's max height
        // changes when it is applied back.
        constraintSet.clone(layout)
        constraintSet.constrainMaxHeight(recyclerView.id, maxHeight)
        constraintSet.applyTo(layout)
    }

    abstract fun getConstraintLayout(view: View): ConstraintLayout
    abstract fun getRecyclerView(view: View): RecyclerView
}

/*
 * Returns the adapter position of the view the SnapHelper would snap to, or
 * RecyclerView.NO_POSITION when there is no layout manager or no snap view.
 */
package com.solsaren.poweredby.core.extensions

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper

internal fun SnapHelper.getSnapPosition(recyclerView: RecyclerView): Int {
    val layoutManager = recyclerView.layoutManager ?: return RecyclerView.NO_POSITION
    val snapView = findSnapView(layoutManager)
    return if (snapView != null) layoutManager.getPosition(snapView) else RecyclerView.NO_POSITION
}

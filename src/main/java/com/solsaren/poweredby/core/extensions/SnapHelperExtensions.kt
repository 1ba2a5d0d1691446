package com.solsaren.poweredby.core.extensions

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper

internal fun SnapHelper.getSnapPosition(recyclerView: RecyclerView): Int {
    // With no layout manager, or no view currently snapped, this returns NO_POSITION instead of
    // failing.
    val interests = recyclerView.layoutManager ?: return RecyclerView.NO_POSITION
    val snapView = findSnapView(interests)
    return if (snapView != null) interests.getPosition(snapView) else RecyclerView.NO_POSITION
}

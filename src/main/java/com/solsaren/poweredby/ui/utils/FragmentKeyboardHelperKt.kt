/*
 * Estimates whether the soft keyboard is showing by comparing the content root's height, minus the
 * cached top and bottom system-window insets, with the height of the window's visible display
 * frame.
 */
package com.solsaren.poweredby.ui.utils

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.WindowInsets
import com.solsaren.poweredby.ui.common.extensions.dp

private fun getRootView(activity: Activity): View = activity.findViewById(android.R.id.content)

/**
 * Return a pair with a keyboard visibility state and the keyboard height.
 */
internal fun isKeyboardVisible(activity: Activity, insets: WindowInsets) : Pair<Boolean, Int> {
    val rootView = getRootView(activity)
    val visibleBounds = Rect().apply { rootView.getWindowVisibleDisplayFrame(this) }
    val systemBarsHeight = insets.systemWindowInsetTop + insets.systemWindowInsetBottom

    // Example: a root of 2000, bars of 150 and a visible frame of 1200 give 650, which counts as
    // visible only if it exceeds marginOfError.
    val keyboardHeight = rootView.height - systemBarsHeight - visibleBounds.height()
    val marginOfError = 100.dp
    return Pair(keyboardHeight > marginOfError, keyboardHeight)
}

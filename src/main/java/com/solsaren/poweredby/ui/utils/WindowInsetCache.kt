package com.solsaren.poweredby.ui.utils

import android.view.WindowInsets

/**
 * The last window insets any screen received, for screens that need them before their own arrive.
 */
object WindowInsetCache {
    var lastWindowInset: WindowInsets? = null
}

/*
 * Holds the bar message and inner button label shown by HoverBarButtonView.
 */
package com.solsaren.poweredby.ui.common

data class HoverBarButtonUiModel(val buttonMessage: String, val innerButtonMessage: String)

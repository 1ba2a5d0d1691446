/*
 * Holds the column count and spacing computed for activation cards.
 */
package com.solsaren.poweredby.ui.widget

data class WidgetViewBounds(
    val activationCardViewBounds: ActivationCardViewBounds
) {
    data class ActivationCardViewBounds(val maxColumns: Int, val columnSpacing: Int)
}

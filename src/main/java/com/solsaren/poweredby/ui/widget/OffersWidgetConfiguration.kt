/*
 * Describes a widget: its style, an id that defaults to a fixed constant, and optional enter and
 * exit animation resources.
 */
package com.solsaren.poweredby.ui.widget

import androidx.annotation.AnimRes

private const val WIDGET_ID = "main-widget-id"

private const val MAX_WIDGET_ITEMS = 3

data class OffersWidgetConfiguration(
    val style: Style,
    val id: String = WIDGET_ID,
    @AnimRes val enterAnimationId: Int? = null,
    @AnimRes var exitAnimationId: Int? = null
)

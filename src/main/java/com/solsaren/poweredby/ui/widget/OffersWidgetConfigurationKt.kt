/*
 * Converts widget settings between the external DoshOffersWidgetConfiguration and the internal
 * data class, and maps each Style subtype to its LifecycleSpec widget style.
 */
package com.solsaren.poweredby.ui.widget

import dosh.cae.spec.generated.LifecycleSpec

internal fun DoshOffersWidgetConfiguration.toInternalConfig() =
    OffersWidgetConfiguration(
        style = style!!,
        enterAnimationId = enterAnimationId,
        exitAnimationId = exitAnimationId
    )

internal fun OffersWidgetConfiguration.toExternalConfig() =
    DoshOffersWidgetConfiguration().also {
        it.style = style
        it.enterAnimationId = enterAnimationId
        it.exitAnimationId = exitAnimationId
    }

internal fun Style.toSpecWidgetStyle() = when (this) {
    is Style.HorizontalList -> LifecycleSpec.WidgetStyle.HORIZONTAL_LIST
    is Style.VerticalList -> LifecycleSpec.WidgetStyle.VERTICAL_LIST
    is Style.Grid -> LifecycleSpec.WidgetStyle.GRID
}

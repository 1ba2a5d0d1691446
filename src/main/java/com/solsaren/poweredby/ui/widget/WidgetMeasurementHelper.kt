/*
 * Turns the widget's maximum width into column bounds.
 * ActivationCardView.calculateColumnsDefinition gives the column count and spacing for that width,
 * and the result is wrapped in a WidgetViewBounds.
 */
package com.solsaren.poweredby.ui.widget

import android.content.Context

import com.solsaren.poweredby.ui.offers.ActivationCardView

internal class WidgetMeasurementHelper(private val context: Context, private val widgetMaxWidth: Int) {

    fun calculateWidgetViewBounds(): WidgetViewBounds {

        val (maxColumns, columnsSpacing) = ActivationCardView.calculateColumnsDefinition(
            context = context,
            maxRowWidth = widgetMaxWidth
        )
        return WidgetViewBounds(
            activationCardViewBounds = WidgetViewBounds.ActivationCardViewBounds(
                maxColumns = maxColumns,
                columnSpacing = columnsSpacing
            )
        )
    }
}

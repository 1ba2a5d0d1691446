/*
 * Holds one day's opening hours as text, with a flag for showing it bold.
 */
package com.solsaren.poweredby.ui.brand.participating.locations

data class LocationHoursUiModel(
    val day: String,
    val hours: String,
    val bold: Boolean
)

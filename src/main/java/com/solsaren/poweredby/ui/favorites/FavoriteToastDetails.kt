/*
 * Enum whose constants each carry a mutable title and message text.
 */
package com.solsaren.poweredby.ui.favorites

internal enum class FavoriteToastDetails(
    var title: String,
    var message: String
)

/*
 * Four fixed constants whose ordinals follow declaration order, so reordering them changes their
 * ordinals.
 */
package com.solsaren.poweredby.core.nav

enum class ClearUpToDestination {
    TRAVEL_MAIN,
    BOOKING_FORM,
    HOTEL_DETAILS_V2,
    HOTEL_DETAILS
}

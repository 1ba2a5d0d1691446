/*
 * Holds one location's name, address, country code and phone number, kept both raw and formatted
 * for display.
 */
package com.solsaren.poweredby.ui.brand.participating.locations

data class DialLocationUiModel(
    val name: String,
    val address: String,
    val countryCode: String,
    val phoneNumber: String,
    val displayablePhoneNumber: String
)

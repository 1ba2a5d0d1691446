/*
 * The four card-entry fields; LinkCardFragment keys its edit texts and view-model handlers by
 * them.
 */
package com.solsaren.poweredby.ui.cardlinking

enum class CreditCardField { NUMBER, EXPIRATION_DATE, CVV, ZIP_CODE }

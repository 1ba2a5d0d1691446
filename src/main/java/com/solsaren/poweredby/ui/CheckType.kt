/*
 * Enum of two constants, THEME and JWT, with no fields or behavior.
 */
package com.solsaren.poweredby.ui

enum class CheckType { THEME, JWT }

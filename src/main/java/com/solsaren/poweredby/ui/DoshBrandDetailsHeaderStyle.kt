/*
 * Enum with a single constant, DIAGONAL, and no fields or behavior.
 */
package com.solsaren.poweredby.ui

enum class DoshBrandDetailsHeaderStyle { DIAGONAL }

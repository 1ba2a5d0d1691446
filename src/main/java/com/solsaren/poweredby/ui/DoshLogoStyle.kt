/*
 * Enum of two constants, CIRCLE and RECTANGLE, with no fields or behavior.
 */
package com.solsaren.poweredby.ui

enum class DoshLogoStyle { CIRCLE, RECTANGLE }

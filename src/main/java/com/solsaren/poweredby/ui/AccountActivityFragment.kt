package com.solsaren.poweredby.ui

/**
 * Top-level constant. Changing this value changes the key at every place that uses it.
 */
const val HEADER_DETAIL = "accountSummaryHeaderDetail"

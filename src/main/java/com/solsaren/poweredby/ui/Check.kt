/*
 * One checklist row: its display message, its CheckStatus, and a CheckType that decides whether
 * the row is enabled.
 */
package com.solsaren.poweredby.ui

data class Check(
    val message: String,
    val status: CheckStatus,
    val type: CheckType
)

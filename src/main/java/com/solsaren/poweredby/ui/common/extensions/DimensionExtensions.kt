package com.solsaren.poweredby.ui.common.extensions

/**
 * Pixels for this many dp, from the system display metrics (truncated).
 */
fun Int.getDp(): Int = dp

/**
 * Pixels for the given sp, from the system display metrics.
 */
fun getSp(value: Int): Float = value.sp

/**
 * Pixels for the given dp, from the system display metrics (truncated).
 */
@JvmName("getDpOf") fun getDp(value: Int): Int = value.dp

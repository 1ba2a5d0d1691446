/*
 * Impression tracking states of an item: not visible, visible, or tracked.
 */
package com.solsaren.poweredby.ui.tracking

enum class ImpressionTrackingState { NOT_VISIBLE, VISIBLE, TRACKED }

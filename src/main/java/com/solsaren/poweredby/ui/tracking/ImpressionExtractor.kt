/*
 * Contract for mapping a key to the impression metadata it reports.
 */
package com.solsaren.poweredby.ui.tracking

import dosh.cae.event.ImpressionMetadata

interface ImpressionExtractor<KEY> {
    fun getTrackingInfo(key: KEY): List<ImpressionMetadata>
}

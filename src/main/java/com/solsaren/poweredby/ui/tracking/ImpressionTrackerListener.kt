/*
 * Callback that receives the impressions currently visible on each content update.
 */
package com.solsaren.poweredby.ui.tracking

import dosh.cae.event.ImpressionMetadata

interface ImpressionTrackerListener {
    fun onVisibleContentChanged(impressions: List<ImpressionMetadata>)
}

package dosh.cae

import dosh.cae.event.ImpressionMetadata

/**
 * Sends the impressions handed over by the impression tracker managers.
 */
class CAEImpressionsTracker(private val caeProvider: CAEProvider) {

    fun trackImpressionEvent(metadata: ImpressionMetadata) = caeProvider.send(
        metadata.event,
        mapOf("itemId" to metadata.id, "scopeId" to metadata.scopeId, "analytics" to metadata.analytics) + metadata.attributes,
        metadata.userId
    )
}

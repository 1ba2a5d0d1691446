package dosh.cae.event

import dosh.core.model.feed.Analytic

/**
 * One impression to report: the viewed item's id, the event name, an optional scope id, the
 * item's analytics codes or the event's attributes, and the user who saw it. The secondary
 * constructors take the other argument names that call sites use.
 */
class ImpressionMetadata(val id: String, val event: String, val scopeId: String? = null, val analytics: List<Analytic>? = null) {
    var userId: String? = null
    var attributes: List<Pair<String, Any?>> = emptyList()
        private set

    constructor(id: String, event: String, attributes: List<Pair<String, Any?>>) : this(id, event) {
        this.attributes = attributes
    }

    constructor(itemId: String, eventType: String, scopeId: Any?, analytics: List<Analytic>?) :
        this(itemId, eventType, scopeId?.toString(), analytics)

    constructor(viewId: String, impressionViewedEventName: String, webContentTrackingValues: Any?, analyticsCodes: Collection<Analytic>?) :
        this(viewId, impressionViewedEventName, webContentTrackingValues?.toString(), analyticsCodes?.toList())
}

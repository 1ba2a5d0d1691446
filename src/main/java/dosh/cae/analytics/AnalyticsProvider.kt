package dosh.cae.analytics

/**
 * A destination for analytics events: an event name and its properties.
 */
interface AnalyticsProvider {
    fun track(name: String, properties: Map<String, Any?>)
}

package dosh.cae.analytics

/**
 * Base of the analytics services: builds an event from its name and properties and hands it to
 * the provider.
 */
open class AnalyticsService(private val provider: AnalyticsProvider) {

    fun track(name: String, vararg properties: Pair<String, Any?>) = provider.track(name, mapOf(*properties))
}

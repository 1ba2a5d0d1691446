package dosh.cae.analytics

/**
 * Hands every event to each of its providers.
 */
class AnalyticsProvidersDAO(private val providers: List<AnalyticsProvider>) : AnalyticsProvider {

    override fun track(name: String, properties: Map<String, Any?>) = providers.forEach { it.track(name, properties) }
}

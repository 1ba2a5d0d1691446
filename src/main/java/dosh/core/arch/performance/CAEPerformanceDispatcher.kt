package dosh.core.arch.performance

import dosh.cae.analytics.PerformanceAnalyticsService
import dosh.core.performance.PerformanceDispatcher

/**
 * Sends each measured duration as a performance analytics event.
 */
class CAEPerformanceDispatcher(private val service: PerformanceAnalyticsService) : PerformanceDispatcher {
    override fun dispatch(metric: String, durationMillis: Long) {
        service.track("performance_measured", "metric" to metric, "durationMillis" to durationMillis)
    }
}

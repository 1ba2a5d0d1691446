package dosh.core.performance

/**
 * Where measured durations are sent.
 */
interface PerformanceDispatcher {
    fun dispatch(metric: String, durationMillis: Long)
}

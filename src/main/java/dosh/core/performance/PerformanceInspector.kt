package dosh.core.performance

/**
 * Measures the time between [PerformanceEvent]s and hands the durations to its dispatchers.
 */
interface PerformanceInspector {
    fun register(event: PerformanceEvent)
    fun addDispatcher(dispatcher: PerformanceDispatcher)
}

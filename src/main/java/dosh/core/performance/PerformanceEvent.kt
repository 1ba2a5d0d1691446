package dosh.core.performance

/**
 * A moment the performance inspector is told of.
 */
sealed class PerformanceEvent {
    /** The host asked for the feed; timing starts. */
    object FeedRequested : PerformanceEvent()

    /** The feed was drawn; the time since [FeedRequested] is reported. */
    object FeedRendered : PerformanceEvent()

    /** An HTTP call to [name] took [durationMillis]. */
    data class RequestCompleted(val name: String, val durationMillis: Long) : PerformanceEvent()
}

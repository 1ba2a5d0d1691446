package dosh.core.performance

import android.os.SystemClock
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Times feed loads (from [PerformanceEvent.FeedRequested] to the next
 * [PerformanceEvent.FeedRendered]) and passes on HTTP call times. Measurements made while no
 * dispatcher is attached are dropped.
 */
class TimePerformanceInspector(dispatchers: List<PerformanceDispatcher>) : PerformanceInspector {
    private val dispatchers = CopyOnWriteArrayList(dispatchers)

    @Volatile
    private var feedRequestedAt: Long? = null

    override fun register(event: PerformanceEvent) {
        when (event) {
            PerformanceEvent.FeedRequested -> feedRequestedAt = SystemClock.elapsedRealtime()
            PerformanceEvent.FeedRendered -> feedRequestedAt?.let {
                feedRequestedAt = null
                dispatch(FEED_LOAD, SystemClock.elapsedRealtime() - it)
            }
            is PerformanceEvent.RequestCompleted -> dispatch(event.name, event.durationMillis)
        }
    }

    override fun addDispatcher(dispatcher: PerformanceDispatcher) {
        dispatchers += dispatcher
    }

    private fun dispatch(metric: String, durationMillis: Long) = dispatchers.forEach { it.dispatch(metric, durationMillis) }

    companion object {
        const val FEED_LOAD = "feed_load"
    }
}

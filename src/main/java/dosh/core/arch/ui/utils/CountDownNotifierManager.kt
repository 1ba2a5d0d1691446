package dosh.core.arch.ui.utils

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ConcurrentHashMap

/**
 * Runs named countdowns: each calls its action on the main thread when its time is up, unless it
 * was cancelled or started again first.
 */
class CountDownNotifierManager {
    private val handler = Handler(Looper.getMainLooper())
    private val running = ConcurrentHashMap<String, Runnable>()

    fun start(id: String, durationMillis: Long, onFinish: () -> Unit) {
        cancel(id)
        val task = Runnable { running.remove(id); onFinish() }
        running[id] = task
        handler.postDelayed(task, durationMillis.coerceAtLeast(0))
    }

    fun cancel(id: String) {
        running.remove(id)?.let { handler.removeCallbacks(it) }
    }
}

package dosh.core.arch.ui.utils

import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Tick lengths and texts of the countdowns shown on offers.
 */
object CountDownNotifier {
    /** Milliseconds in one [unit]; null for units shorter than a millisecond. */
    fun getTicks(unit: TimeUnit): Long? = unit.toMillis(1).takeIf { it > 0 }

    /** `1d 02:03:04`, or `02:03:04` with no days left. */
    fun format(d: Int, h: Int, m: Int, s: Int): String =
        (if (d > 0) "${d}d " else "") + String.format(Locale.US, "%02d:%02d:%02d", h, m, s)

    /** The two largest units left, e.g. `1d 2h`, `3h 4m`, `5m 6s`; without [showDay], days count as hours. */
    fun shortFormat(d: Int, h: Int, m: Int, s: Int, showDay: Boolean): String {
        val hours = if (showDay) h else h + d * 24
        return when {
            showDay && d > 0 -> "${d}d ${h}h"
            hours > 0 -> "${hours}h ${m}m"
            else -> "${m}m ${s}s"
        }
    }
}

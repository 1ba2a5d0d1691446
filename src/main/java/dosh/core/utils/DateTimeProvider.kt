package dosh.core.utils

import org.joda.time.DateTime

/**
 * The library's clock (Joda's, which tests can fix with DateTimeUtils).
 */
object DateTimeProvider {
    val currentDateTime: DateTime
        @JvmName("currentDateTime") get() = DateTime.now()

    fun getCurrentDateTime(): DateTime = currentDateTime
}

package dosh.core.utils

import org.joda.time.DateTime

object DateUtils {
    private val EXPIRATION = Regex("""(\d{2})/(\d{2})""")

    /**
     * A card's `MM/YY` expiration as the last moment it is valid (the end of that month); null
     * when the text is not such a date.
     */
    fun parseCardExpirationDate(mmYY: String): DateTime? {
        val (month, year) = EXPIRATION.matchEntire(mmYY)?.destructured ?: return null
        if (month.toInt() !in 1..12) return null
        return DateTime(2000 + year.toInt(), month.toInt(), 1, 0, 0).plusMonths(1).minusMillis(1)
    }
}

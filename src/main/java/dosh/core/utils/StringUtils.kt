package dosh.core.utils

import org.joda.time.LocalDateTime
import org.joda.time.format.DateTimeFormat

object StringUtils {
    /** A transaction's date as shown in the wallet, e.g. `Mar 5, 2024`. */
    fun formatDate(d: LocalDateTime): String = DateTimeFormat.mediumDate().print(d)
}

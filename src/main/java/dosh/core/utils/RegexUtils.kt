package dosh.core.utils

import java.util.regex.Pattern

object RegexUtils {
    /** A US ZIP code: five digits, optionally followed by `-` and four more. */
    val ZIPCODE_PATTERN: Pattern = Pattern.compile("""^\d{5}(-\d{4})?$""")
}

package dosh.core.exceptions

import java.io.IOException

/**
 * A feed that could not load; [error] is the cause, and [isNetworkIssue] tells whether it was
 * the connection (an I/O error anywhere in the cause chain).
 */
class FeedLoadException(message: String?, cause: Throwable?) : Exception(message, cause) {
    val error: Throwable? get() = cause

    val isNetworkIssue: Boolean
        get() = generateSequence(cause) { it.cause }.any { it is IOException }
}

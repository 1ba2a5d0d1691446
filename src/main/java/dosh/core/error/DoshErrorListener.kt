package dosh.core.error

/**
 * Set by the host app (PoweredByDosh.errorListener) to hear of the library's errors.
 */
interface DoshErrorListener

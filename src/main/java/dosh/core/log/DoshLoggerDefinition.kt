package dosh.core.log

/**
 * A destination the host app adds for the library's log messages.
 */
interface DoshLoggerDefinition {
    fun log(priority: Int, tag: String, message: String, throwable: Throwable?)
}

/*
 * Sends each log call to Logcat, but only while defaultLoggingEnabled is set, and to every
 * definition added so far, in the order they were added. All level helpers go through log, using
 * the default tag unless one is passed.
 */
package dosh.core.log

import android.util.Log

/**
 * The library's log: every message goes to the added [DoshLoggerDefinition]s, and to Logcat
 * while [defaultLoggingEnabled].
 */
object DoshLogger {
    private const val TAG = "PoweredBy"
    var defaultLoggingEnabled: Boolean = false
    private val definitions = mutableListOf<DoshLoggerDefinition>()

    fun addLoggerDefinition(d: DoshLoggerDefinition) {
        definitions += d
    }

    fun v(message: String) = log(Log.VERBOSE, message)
    fun d(message: String) = log(Log.DEBUG, message)
    fun i(message: String) = log(Log.INFO, message)
    fun w(message: String) = log(Log.WARN, message)
    fun e(message: String) = log(Log.ERROR, message)
    fun e(tag: String, message: String, t: Throwable) = log(Log.ERROR, message, tag, t)

    fun log(priority: Int, message: String, tag: String = TAG, t: Throwable? = null) {
        // Logcat gets the stack trace appended to the message, while definitions receive the
        // message and throwable separately.
        if (defaultLoggingEnabled) Log.println(priority, tag, t?.let { message + '\n' + Log.getStackTraceString(it) } ?: message)
        definitions.forEach { it.log(priority, tag, message, t) }
    }
}

package dosh.core.utils

import android.content.Context

/**
 * Holds the application context the library was initialised with.
 */
object ContextUtils {
    private var appContext: Context? = null

    fun setContext(c: Context) {
        appContext = c.applicationContext
    }
}

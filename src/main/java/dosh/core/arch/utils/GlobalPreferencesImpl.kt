/*
 * Keeps the library's Boolean flags across launches in a private SharedPreferences file.
 */
package dosh.core.arch.utils

import android.content.Context

/**
 * [IGlobalPreferences] in the library's own SharedPreferences file.
 */
class GlobalPreferencesImpl(context: Context) : IGlobalPreferences {
    /**
     * The application context keeps the preferences from holding on to an Activity.
     */
    private val prefs = context.applicationContext.getSharedPreferences("dosh_global_preferences", Context.MODE_PRIVATE)

    /**
     * Returns default when the key was never saved.
     */
    override fun get(key: String, default: Boolean): Boolean = prefs.getBoolean(key, default)

    /**
     * apply updates the in-memory copy at once and writes to disk in the background.
     */
    override fun save(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()
}

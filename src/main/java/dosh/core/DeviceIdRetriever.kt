package dosh.core

import android.content.Context
import java.util.UUID

/**
 * An id made once per installation and kept in the app's preferences, so it stays the same
 * across launches.
 */
class DeviceIdRetriever(context: Context) {
    val id: String = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).let { prefs ->
        prefs.getString(KEY, null) ?: UUID.randomUUID().toString().also { prefs.edit().putString(KEY, it).apply() }
    }

    private companion object {
        const val PREFERENCES = "dosh_device"
        const val KEY = "device_id"
    }
}

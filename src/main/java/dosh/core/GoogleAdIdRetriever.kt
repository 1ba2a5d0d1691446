package dosh.core

import android.content.Context
import android.provider.Settings

/**
 * Reads the device's advertising id from the secure settings where the platform keeps one
 * (none while the user limits ad tracking). [id] is the last value read.
 */
class GoogleAdIdRetriever {
    @Volatile
    var id: String? = null
        private set

    fun getAdId(context: Context): String? {
        val resolver = context.contentResolver
        val limited = Settings.Secure.getInt(resolver, LIMIT_AD_TRACKING, 0) != 0
        return (if (limited) null else Settings.Secure.getString(resolver, ADVERTISING_ID)).also { id = it }
    }

    private companion object {
        const val ADVERTISING_ID = "advertising_id"
        const val LIMIT_AD_TRACKING = "limit_ad_tracking"
    }
}

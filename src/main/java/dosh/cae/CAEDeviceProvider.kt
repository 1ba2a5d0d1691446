/*
 * Gathers the device fields attached to each event: ids from the two retrievers, OS build details
 * and the default locale tag.
 */
package dosh.cae

import android.content.Context
import android.os.Build
import dosh.core.DeviceIdRetriever
import dosh.core.GoogleAdIdRetriever
import java.util.Locale

/**
 * The device fields every event carries.
 */
class CAEDeviceProvider(private val context: Context, private val googleAdIdRetriever: GoogleAdIdRetriever, private val deviceIdRetriever: DeviceIdRetriever) {

    /**
     * Rebuilt on every call, so the advertising id is fetched again and a locale change shows in
     * the next event.
     */
    fun getDeviceInfo(): Map<String, Any?> = mapOf(
        "deviceId" to deviceIdRetriever.id,
        "advertisingId" to googleAdIdRetriever.getAdId(context),
        "manufacturer" to Build.MANUFACTURER,
        "model" to Build.MODEL,
        "osVersion" to Build.VERSION.RELEASE,
        "locale" to Locale.getDefault().toLanguageTag()
    )
}
